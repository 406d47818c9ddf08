// Stand-in for Placebo's ReloadListenerPayloads: the Start / Content / End packets that sync a dynamic registry to clients.
package dev.shadowsoffire.placebo.reload;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.shadowsoffire.placebo.codec.CodecProvider;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ReloadListenerPayloads {
    private ReloadListenerPayloads() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("placebo", path);
    }

    public record Start(String path) implements CustomPacketPayload {
        public static final Type<Start> TYPE = new Type<>(id("reload_sync_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Start> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeUtf(payload.path), buf -> new Start(buf.readUtf()));

        @Override
        public Type<Start> type() {
            return TYPE;
        }
    }

    /** One registry entry; the value travels as JSON written by the codecs of the registry for {@code path}. */
    public record Content<V extends CodecProvider<? super V>>(String path, ResourceLocation key, V value) implements CustomPacketPayload {
        public static final Type<Content<?>> TYPE = new Type<>(id("reload_sync_content"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Content<?>> STREAM_CODEC = CustomPacketPayload.codec(
                Content::encode, buf -> decode(DynamicRegistry.byPath(buf.readUtf()), buf));

        @SuppressWarnings("unchecked")
        private static void encode(Content<?> payload, RegistryFriendlyByteBuf buf) {
            DynamicRegistry<?> registry = DynamicRegistry.byPath(payload.path);
            buf.writeUtf(payload.path);
            buf.writeResourceLocation(payload.key);
            buf.writeUtf(((DynamicRegistry<CodecProvider<Object>>) registry).getCodec()
                    .encodeStart(JsonOps.INSTANCE, (CodecProvider<Object>) payload.value).getOrThrow(IllegalStateException::new).toString());
        }

        private static <V extends CodecProvider<? super V>> Content<V> decode(DynamicRegistry<V> registry, RegistryFriendlyByteBuf buf) {
            ResourceLocation key = buf.readResourceLocation();
            V value = registry.getCodec().parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow(IllegalStateException::new);
            return new Content<>(registry.getPath(), key, value);
        }

        @Override
        public Type<Content<?>> type() {
            return TYPE;
        }
    }

    public record End(String path) implements CustomPacketPayload {
        public static final Type<End> TYPE = new Type<>(id("reload_sync_end"));
        public static final StreamCodec<RegistryFriendlyByteBuf, End> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeUtf(payload.path), buf -> new End(buf.readUtf()));

        @Override
        public Type<End> type() {
            return TYPE;
        }
    }
}
