// Stand-in for Gateways' EndlessModifier: entities, rewards, modifiers and time changes an endless gate adds to its waves.
package dev.shadowsoffire.gateways.gate.endless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.WaveModifier;

import java.util.List;

/** maxWaveTime and setupTime are deltas (ticks) added each time the modifier applies. */
public record EndlessModifier(ApplicationMode appMode, List<WaveEntity> entities, List<Reward> rewards,
        List<WaveModifier> modifiers, int maxWaveTime, int setupTime) {

    public static final Codec<EndlessModifier> CODEC = RecordCodecs.of(
            a -> new EndlessModifier(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5)),
            RecordCodecs.field("application_mode", ApplicationMode.CODEC, EndlessModifier::appMode),
            RecordCodecs.field("entities", WaveEntity.CODEC.listOf(), EndlessModifier::entities, List.of()),
            RecordCodecs.field("rewards", Reward.CODEC.listOf(), EndlessModifier::rewards, List.of()),
            RecordCodecs.field("modifiers", WaveModifier.CODEC.listOf(), EndlessModifier::modifiers, List.of()),
            RecordCodecs.field("max_wave_time", Codec.INT, EndlessModifier::maxWaveTime, 0),
            RecordCodecs.field("setup_time", Codec.INT, EndlessModifier::setupTime, 0));
}
