// Stand-in for the Gateways gate entity renderer: only its texture lookup, which the mod's client mixin hooks.
package dev.shadowsoffire.gateways.client;

import dev.shadowsoffire.gateways.entity.GatewayEntity;

import net.minecraft.resources.ResourceLocation;

public class GatewayRenderer {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("gateways", "textures/entity/gateway.png");

    /** The texture the gate is drawn with: the default one for every gate. */
    public ResourceLocation getTextureLocation(GatewayEntity entity) {
        return TEXTURE;
    }
}
