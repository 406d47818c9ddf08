// Stand-in helper for the Gateways gate data: the "gateways" namespace, type-dispatched codec maps and lazy codecs.
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class GateCodecs {
    public static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath("gateways", path);
    }

    /** A codec map with the given types, as alternating path ("gateways:" + path) and codec arguments. */
    @SuppressWarnings("unchecked")
    public static <V extends CodecProvider<? super V>> CodecMap<V> map(String name, Object... pathsAndCodecs) {
        CodecMap<V> map = new CodecMap<>(name);
        for (int i = 0; i < pathsAndCodecs.length; i += 2) {
            map.register(loc((String) pathsAndCodecs[i]), (Codec<? extends V>) pathsAndCodecs[i + 1]);
        }
        return map;
    }

    /** A codec that looks its target up on use, for types that contain their own kind (chanced rewards). */
    public static <A> Codec<A> lazy(Supplier<Codec<A>> codec) {
        return Codec.of(value -> codec.get().write(value), json -> codec.get().read(json));
    }
}
