// Stand-in for Placebo's ReloadListenerPayloads: the Start / Content / End packets that sync a dynamic registry to clients.
package dev.shadowsoffire.placebo.reload;

import dev.shadowsoffire.placebo.codec.CodecProvider;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ReloadListenerPayloads {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("placebo", path);
    }

    public record Start(String path) implements CustomPacketPayload {
        public static final Type<Start> TYPE = new Type<>(id("reload_sync_start"));

        @Override
        public Type<Start> type() {
            return TYPE;
        }
    }

    /** One registry entry of the registry for {@code path}. */
    public record Content<V extends CodecProvider<? super V>>(String path, ResourceLocation key, V value) implements CustomPacketPayload {
        public static final Type<Content<?>> TYPE = new Type<>(id("reload_sync_content"));

        @Override
        public Type<Content<?>> type() {
            return TYPE;
        }
    }

    public record End(String path) implements CustomPacketPayload {
        public static final Type<End> TYPE = new Type<>(id("reload_sync_end"));

        @Override
        public Type<End> type() {
            return TYPE;
        }
    }
}
