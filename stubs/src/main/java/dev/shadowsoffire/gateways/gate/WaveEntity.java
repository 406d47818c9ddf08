// Stand-in for Gateways' WaveEntity: one kind of entity a wave spawns; CODEC dispatches on "type" (default: standard).
package dev.shadowsoffire.gateways.gate;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.codec.CodecProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface WaveEntity extends CodecProvider<WaveEntity> {
    CodecMap<WaveEntity> CODEC = StandardWaveEntity.withDefault(GateCodecs.map("wave_entity", "standard", StandardWaveEntity.CODEC));

    /** A new entity (not yet added to the level) for the gate. */
    LivingEntity createEntity(ServerLevel level, GatewayEntity gate);

    Component getDescription();

    int getCount();
}
