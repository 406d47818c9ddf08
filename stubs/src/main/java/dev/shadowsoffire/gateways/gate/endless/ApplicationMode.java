// Stand-in for Gateways' ApplicationMode: when an endless modifier applies; CODEC dispatches on "type".
package dev.shadowsoffire.gateways.gate.endless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.gate.GateCodecs;
import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

public interface ApplicationMode extends CodecProvider<ApplicationMode> {
    CodecMap<ApplicationMode> CODEC = GateCodecs.map("application_mode", "after_wave", AfterWave.CODEC,
            "after_every_n_waves", AfterEveryNWaves.CODEC);

    /** Every wave after the given one. */
    record AfterWave(int wave) implements ApplicationMode {
        public static final Codec<AfterWave> CODEC = RecordCodecs.of(a -> new AfterWave(a.get(0)),
                RecordCodecs.field("wave", Codec.INT, AfterWave::wave));

        @Override
        public Codec<? extends ApplicationMode> getCodec() {
            return CODEC;
        }
    }

    /** Once every so many waves. */
    record AfterEveryNWaves(int waves) implements ApplicationMode {
        public static final Codec<AfterEveryNWaves> CODEC = RecordCodecs.of(a -> new AfterEveryNWaves(a.get(0)),
                RecordCodecs.field("waves", Codec.INT, AfterEveryNWaves::waves));

        @Override
        public Codec<? extends ApplicationMode> getCodec() {
            return CODEC;
        }
    }
}
