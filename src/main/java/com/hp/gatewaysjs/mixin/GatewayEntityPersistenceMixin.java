/*
 * Before a gateway entity reads its saved data, takes the id stored under the "gate" key and has
 * DynamicGatewayManager make that gateway available. Running at the method head means this happens
 * before the entity's own load logic sees the tag.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.shadowsoffire.gateways.entity.GatewayEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GatewayEntity.class)
public class GatewayEntityPersistenceMixin {
    @Inject(method = "readAdditionalSaveData", at = @At("HEAD"), remap = false)
    private void gatewaysjs$restoreDynamicGateway(CompoundTag tag, CallbackInfo ci) {
        // Tags without a "gate" entry are left alone.
        if (tag.contains("gate")) {
            DynamicGatewayManager.ensureGatewayAvailable(ResourceLocation.parse(tag.getString("gate")));
        }
    }
}
