package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS event wrapper for gate opening.
 * Fires when a gate portal is successfully opened/summoned.
 */
public class GateOpenedEventJS implements KubeEvent {

    private final GateEvent.Opened event;
    /**
     * Lazily created on the first getEntity call, then the same instance is returned each time.
     */
    private GatewayEntityWrapper entityWrapper;

    public GateOpenedEventJS(GateEvent.Opened event) {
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
     * Get the gateway ID that was opened.
     */
    public String getGatewayId() {
        GatewayEntity entity = event.getEntity();
        Gateway gateway = entity.getGateway();
        if (gateway != null) {
            // Both a null gateway and a null registry key end in the string "unknown".
            var id = GatewayRegistry.INSTANCE.getKey(gateway);
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the gateway name/title if available.
     */
    public String getGatewayName() {
        // Uses the entity's custom name when present, otherwise falls back to the gateway ID.
        return event.getEntity().getCustomName() != null ? event.getEntity().getCustomName().getString() : getGatewayId();
    }
}
