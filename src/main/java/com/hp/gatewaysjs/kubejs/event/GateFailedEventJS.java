package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS event wrapper for gate failure.
 * Fires when a gate portal fails.
 */
public class GateFailedEventJS implements KubeEvent {

    private final GateEvent.Failed event;
    /**
     * Built lazily on first getEntity call and reused afterwards for the lifetime of this event
     * object.
     */
    private GatewayEntityWrapper entityWrapper;

    public GateFailedEventJS(GateEvent.Failed event) {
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
     * Get the gateway ID that failed.
     */
    public String getGatewayId() {
        GatewayEntity entity = event.getEntity();
        Gateway gateway = entity.getGateway();
        if (gateway != null) {
            // A gateway with no registry key and an entity with no gateway both report "unknown".
            var id = GatewayRegistry.INSTANCE.getKey(gateway);
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the failure reason as string.
     */
    public String getFailureReason() {
        // The failure reason is read from the entity, not the event; if none is set, the enum name
        // falls back to "UNKNOWN".
        return event.getEntity().getFailureReason() != null ? event.getEntity().getFailureReason().name() : "UNKNOWN";
    }

    /**
     * Get the failure reason description.
     */
    public String getFailureReasonText() {
        // Same null check as getFailureReason, but returns the reason's message text instead of
        // its enum name.
        return event.getEntity().getFailureReason() != null ? event.getEntity().getFailureReason().getMsg().getString() : "Unknown failure reason";
    }
}
