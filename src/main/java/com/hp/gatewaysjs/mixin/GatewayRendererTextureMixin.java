/*
 * Lets a gateway's custom entity texture replace the texture the gate renderer would return.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.GatewayCustomTextureManager;

import dev.shadowsoffire.gateways.client.GatewayRenderer;
import dev.shadowsoffire.gateways.entity.GatewayEntity;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GatewayRenderer.class)
public class GatewayRendererTextureMixin {
    /**
     * Draws the gate with the entity texture set for its gateway; without one the renderer keeps
     * its default.
     */
    @Inject(method = "getTextureLocation", at = @At("HEAD"), cancellable = true, remap = false)
    private void gatewaysjs$useCustomTexture(GatewayEntity gate, CallbackInfoReturnable<ResourceLocation> cir) {
        // The hook runs at HEAD and can cancel: setting a return value skips the renderer's own
        // lookup, while a null texture lets the renderer run as usual.
        ResourceLocation texture = GatewayCustomTextureManager.INSTANCE.getEntityTexture(gate);
        if (texture != null) {
            cir.setReturnValue(texture);
        }
    }
}
