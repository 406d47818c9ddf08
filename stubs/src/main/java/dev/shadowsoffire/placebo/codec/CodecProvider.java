// Stand-in for Placebo's CodecProvider: a value that names the codec it is written with.
package dev.shadowsoffire.placebo.codec;

import com.mojang.serialization.Codec;

public interface CodecProvider<T> {
    Codec<? extends T> getCodec();
}
