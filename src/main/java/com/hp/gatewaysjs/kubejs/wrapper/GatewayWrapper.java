package com.hp.gatewaysjs.kubejs.wrapper;

import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;

/**
 * KubeJS wrapper for Gateway data object.
 * Provides access to gateway properties for JavaScript.
 */
public class GatewayWrapper {

    /**
     * Holds the gateway definition rather than a live entity; every wrapper method reads from it.
     */
    private final Gateway gateway;

    public GatewayWrapper(Gateway gateway) {
        this.gateway = gateway;
    }

    /**
     * Get the underlying gateway object.
     */
    public Gateway getNative() {
        return gateway;
    }

    // ============ Core Properties ============

    /**
     * Get the gateway ID.
     */
    public String getId() {
        // Falls back to "unknown" when the gateway has no registry key.
        var id = GatewayRegistry.INSTANCE.getKey(gateway);
        return id != null ? id.toString() : "unknown";
    }

    /**
     * Get the gateway size.
     */
    public String getSize() {
        // Unlike GatewayEntityWrapper.getSize, there is no null check; the gateway is assumed
        // non-null.
        return gateway.size().name();
    }

    /**
     * Get the gateway scale.
     */
    public float getScale() {
        return gateway.size().getScale();
    }

    /**
     * Get the gateway color as integer.
     */
    public int getColor() {
        // The color's integer value, as stored by the gateway.
        return gateway.color().getValue();
    }

    /**
     * Get the gateway rules.
     */
    public GateRulesWrapper getRules() {
        // Each call creates a fresh wrapper, so identity comparison across calls fails.
        return new GateRulesWrapper(gateway.rules());
    }

    /**
     * Get the boss settings.
     */
    public BossSettingsWrapper getBossSettings() {
        // New wrapper on every call, as with getRules.
        return new BossSettingsWrapper(gateway.bossSettings());
    }

    @Override
    public String toString() {
        return "GatewayWrapper{id='" + getId() + "', size=" + getSize() + "}";
    }
}
