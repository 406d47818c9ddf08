package com.hp.gatewaysjs.util;

import net.minecraft.resources.ResourceLocation;

/**
 * A gateway's custom textures. Either part may be null, which keeps the default look for it.
 */
public class GatewayRenderData {
    private final ResourceLocation entityTexture;
    private final BossBarRenderConfig bossBarConfig;

    /**
     * Both parts are fixed once built. To change one, build a new instance and pass the other part
     * again, or it falls back to the default look.
     */
    public GatewayRenderData(ResourceLocation entityTexture, BossBarRenderConfig bossBarConfig) {
        this.entityTexture = entityTexture;
        this.bossBarConfig = bossBarConfig;
    }

    public ResourceLocation getEntityTexture() {
        return this.entityTexture;
    }

    public BossBarRenderConfig getBossBarConfig() {
        return this.bossBarConfig;
    }
}
