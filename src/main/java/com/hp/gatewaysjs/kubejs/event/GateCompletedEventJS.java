package com.hp.gatewaysjs.kubejs.event;

import com.hp.gatewaysjs.kubejs.wrapper.GatewayEntityWrapper;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS event wrapper for gate completion.
 * Fires when a gate portal is successfully completed.
 */
public class GateCompletedEventJS implements KubeEvent {

    private final GateEvent.Completed event;
    /**
     * Created on the first call to getEntity and then reused, so scripts calling it repeatedly see
     * the same wrapper object.
     */
    private GatewayEntityWrapper entityWrapper;

    public GateCompletedEventJS(GateEvent.Completed event) {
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
     * Get the gateway ID that was completed.
     */
    public String getGatewayId() {
        GatewayEntity entity = event.getEntity();
        Gateway gateway = entity.getGateway();
        if (gateway != null) {
            // The registry lookup can return null for a gateway that is not registered, so both a
            // missing gateway and a missing key fall back to "unknown".
            var id = GatewayRegistry.INSTANCE.getKey(gateway);
            return id != null ? id.toString() : "unknown";
        }
        return "unknown";
    }

    /**
     * Get the gateway name/title if available.
     */
    public String getGatewayName() {
        // A custom name on the entity wins; otherwise the registry ID string is used as the name.
        return event.getEntity().getCustomName() != null ? event.getEntity().getCustomName().getString() : getGatewayId();
    }
}
