// Stand-in for Gateways' EndlessGateway: a gate that repeats its base wave forever, changed by its modifiers as waves pass.
package dev.shadowsoffire.gateways.gate.endless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecs;

import dev.shadowsoffire.gateways.gate.BossEventSettings;
import dev.shadowsoffire.gateways.gate.Failure;
import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.SpawnAlgorithms;
import dev.shadowsoffire.gateways.gate.Wave;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;

public record EndlessGateway(Size size, TextColor color, Wave baseWave, List<EndlessModifier> modifiers,
        List<Failure> failures, SpawnAlgorithms.SpawnAlgorithm spawnAlgo, GateRules rules, BossEventSettings bossSettings,
        Holder<SoundEvent> soundtrack) implements Gateway {

    public static final Codec<EndlessGateway> CODEC = RecordCodecs.of(
            a -> new EndlessGateway(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5), a.get(6), a.get(7), a.get(8)),
            RecordCodecs.field("size", Size.CODEC, EndlessGateway::size),
            RecordCodecs.field("color", TextColor.CODEC, EndlessGateway::color),
            RecordCodecs.field("base_wave", Wave.CODEC, EndlessGateway::baseWave),
            RecordCodecs.field("modifiers", EndlessModifier.CODEC.listOf(), EndlessGateway::modifiers, List.of()),
            RecordCodecs.field("failures", Failure.CODEC.listOf(), EndlessGateway::failures, List.of()),
            RecordCodecs.field("spawn_algorithm", SpawnAlgorithms.CODEC, EndlessGateway::spawnAlgo, SpawnAlgorithms.OPEN_FIELD),
            RecordCodecs.field("rules", GateRules.CODEC, EndlessGateway::rules, GateRules.DEFAULT),
            RecordCodecs.field("boss_event", BossEventSettings.CODEC, EndlessGateway::bossSettings, BossEventSettings.DEFAULT),
            RecordCodecs.field("soundtrack", BuiltInRegistries.SOUND_EVENT.holderByNameCodec(), EndlessGateway::soundtrack));

    @Override
    public Codec<? extends Gateway> getCodec() {
        return CODEC;
    }
}
