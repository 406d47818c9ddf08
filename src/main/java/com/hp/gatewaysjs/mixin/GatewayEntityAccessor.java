package com.hp.gatewaysjs.mixin;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the gate entity's private gateway holder, so its id is known even when the gateway is not
 * bound.
 */
@Mixin(GatewayEntity.class)
public interface GatewayEntityAccessor {
    /**
     * "gate" must match the private field's name in GatewayEntity. If the field is renamed there,
     * this accessor fails when the mixin is applied.
     */
    @Accessor(value = "gate", remap = false)
    DynamicHolder<Gateway> getGate();
}
