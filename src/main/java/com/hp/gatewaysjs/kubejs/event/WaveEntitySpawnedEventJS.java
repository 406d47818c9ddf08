package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS event wrapper for wave entity spawning.
 * Fires when an entity is spawned for a wave.
 */
public class WaveEntitySpawnedEventJS implements KubeEvent {

    private final GateEvent.WaveEntitySpawned event;
    /**
     * Created once on demand and reused for every later getEntity call.
     */
    private GatewayEntityWrapper entityWrapper;

    public WaveEntitySpawnedEventJS(GateEvent.WaveEntitySpawned event) {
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
            // Falls back to "unknown" when the gateway or its registry key is null.
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the current wave number.
     */
    public int getWave() {
        return event.getEntity().getWave();
    }

    /**
     * Get the spawned wave entity.
     */
    public net.minecraft.world.entity.LivingEntity getWaveEntity() {
        // Returned as is and may be null; the two helpers below guard against that.
        return event.getWaveEntity();
    }

    /**
     * Get spawned entity ID as string.
     */
    public String getWaveEntityId() {
        var entity = event.getWaveEntity();
        // Uses the entity type's built-in registry key, giving a namespaced ID string, or
        // "unknown" when there is no entity.
        return entity != null ? entity.getType().builtInRegistryHolder().key().location().toString() : "unknown";
    }

    /**
     * Get spawned entity name.
     */
    public String getWaveEntityName() {
        var entity = event.getWaveEntity();
        return entity != null ? entity.getName().getString() : "Unknown Entity";
    }
}
