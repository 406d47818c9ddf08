// Stand-in for Gateways' BossEventSettings: how a gate shows its progress (boss bar or name plate) and whether it adds fog.
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

public record BossEventSettings(Mode mode, boolean fog) {
    public static final BossEventSettings DEFAULT = new BossEventSettings(Mode.BOSS_BAR, true);

    public static final Codec<BossEventSettings> CODEC = RecordCodecs.of(a -> new BossEventSettings(a.get(0), a.get(1)),
            RecordCodecs.field("mode", Mode.CODEC, BossEventSettings::mode, DEFAULT.mode),
            RecordCodecs.field("fog", Codec.BOOL, BossEventSettings::fog, DEFAULT.fog));

    public enum Mode {
        BOSS_BAR, NAME_PLATE;

        public static final Codec<Mode> CODEC = Codec.enumCodec(Mode.class);
    }
}
