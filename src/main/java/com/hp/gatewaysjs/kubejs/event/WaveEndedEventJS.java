/*
 * Exposes a Gateways wave-end event to KubeJS scripts. It reads the gate entity, its registry id
 * and its wave number from the wrapped event, and can drop a reward item above the gate. The
 * entity wrapper is built on first request and reused after that.
 */
package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

import net.minecraft.server.level.ServerLevel;

/**
 * KubeJS event wrapper for wave end.
 * Fires when a wave is cleared in a gate.
 */
public class WaveEndedEventJS implements KubeEvent {

    private final GateEvent.WaveEnd event;
    /**
     * Built lazily by getEntity, so each call on the same event returns the same wrapper.
     */
    private GatewayEntityWrapper entityWrapper;

    public WaveEndedEventJS(GateEvent.WaveEnd event) {
        this.event = event;
    }

    /**
     * Get the gateway entity.
     */
    public GatewayEntityWrapper getEntity() {
        if (entityWrapper == null) {
            entityWrapper = new GatewayEntityWrapper(event.getEntity());
        }
        return entityWrapper;
    }

    /**
     * Get the gateway ID.
     */
    public String getGatewayId() {
        GatewayEntity entity = event.getEntity();
        Gateway gateway = entity.getGateway();
        if (gateway != null) {
            var id = GatewayRegistry.INSTANCE.getKey(gateway);
            // Returns "unknown" both when the entity has no gateway and when the registry has no
            // key for it.
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the wave number that just ended.
     */
    public int getWave() {
        // Read from the entity at call time, not stored in the event.
        return event.getEntity().getWave();
    }

    /**
     * Add a reward item.
     */
    public void addReward(String itemId, int count) {
        GatewayEntity entity = event.getEntity();
        // Spawns items only on a server level; on any other level the call does nothing.
        if (entity.level() instanceof ServerLevel) {
            net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(itemId))
            );
            stack.setCount(count);
            // Placed one block above the gate, so a gate at y=64 drops the stack at y=65.
            net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(
                (ServerLevel) entity.level(),
                entity.getX(),
                entity.getY() + 1,
                entity.getZ(),
                stack
            );
            ((ServerLevel) entity.level()).addFreshEntity(itemEntity);
        }
    }
}
