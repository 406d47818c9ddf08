package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS event wrapper for wave start.
 * Fires when a new wave starts in a gate.
 */
public class WaveStartedEventJS implements KubeEvent {

    private final GateEvent.WaveStarted event;
    /**
     * Lazily built and cached so repeated getEntity calls return one wrapper.
     */
    private GatewayEntityWrapper entityWrapper;

    public WaveStartedEventJS(GateEvent.WaveStarted event) {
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
            // "unknown" covers both a missing gateway and a gateway without a registry key.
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
     * Get the number of active enemies.
     */
    public int getActiveEnemies() {
        // Read from the entity at call time rather than stored with the event.
        return event.getEntity().getActiveEnemies();
    }
}
