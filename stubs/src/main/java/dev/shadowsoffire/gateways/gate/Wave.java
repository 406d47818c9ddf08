// Stand-in for Gateways' Wave: the entities, modifiers and rewards of one wave, with its time limit and setup time (ticks).
package dev.shadowsoffire.gateways.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import java.util.List;

public record Wave(List<WaveEntity> entities, List<WaveModifier> modifiers, List<Reward> rewards, int maxWaveTime,
        int setupTime) {

    public static final Codec<Wave> CODEC = RecordCodecs.of(a -> new Wave(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4)),
            RecordCodecs.field("entities", WaveEntity.CODEC.listOf(), Wave::entities),
            RecordCodecs.field("modifiers", WaveModifier.CODEC.listOf(), Wave::modifiers, List.of()),
            RecordCodecs.field("rewards", Reward.CODEC.listOf(), Wave::rewards, List.of()),
            RecordCodecs.field("max_wave_time", Codec.INT, Wave::maxWaveTime),
            RecordCodecs.field("setup_time", Codec.INT, Wave::setupTime));
}
