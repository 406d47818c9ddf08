// Stand-in for Gateways' NormalGateway: a gate with a fixed list of waves, then completion rewards.
package dev.shadowsoffire.gateways.gate.normal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.gate.BossEventSettings;
import dev.shadowsoffire.gateways.gate.Failure;
import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.SpawnAlgorithms;
import dev.shadowsoffire.gateways.gate.Wave;

import java.util.List;

import net.minecraft.network.chat.TextColor;

public record NormalGateway(Size size, TextColor color, List<Wave> waves, List<Reward> rewards, List<Failure> failures,
        SpawnAlgorithms.SpawnAlgorithm spawnAlgo, GateRules rules, BossEventSettings bossSettings) implements Gateway {

    public static final Codec<NormalGateway> CODEC = RecordCodecs.of(
            a -> new NormalGateway(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5), a.get(6), a.get(7)),
            RecordCodecs.field("size", Size.CODEC, NormalGateway::size),
            RecordCodecs.field("color", TextColor.CODEC, NormalGateway::color),
            RecordCodecs.field("waves", Wave.CODEC.listOf(), NormalGateway::waves),
            RecordCodecs.field("rewards", Reward.CODEC.listOf(), NormalGateway::rewards, List.of()),
            RecordCodecs.field("failures", Failure.CODEC.listOf(), NormalGateway::failures, List.of()),
            RecordCodecs.field("spawn_algorithm", SpawnAlgorithms.CODEC, NormalGateway::spawnAlgo, SpawnAlgorithms.OPEN_FIELD),
            RecordCodecs.field("rules", GateRules.CODEC, NormalGateway::rules, GateRules.DEFAULT),
            RecordCodecs.field("boss_event", BossEventSettings.CODEC, NormalGateway::bossSettings, BossEventSettings.DEFAULT));

    @Override
    public Codec<? extends Gateway> getCodec() {
        return CODEC;
    }
}
