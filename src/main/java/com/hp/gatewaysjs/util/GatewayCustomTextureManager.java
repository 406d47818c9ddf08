package com.hp.gatewaysjs.util;

import com.hp.gatewaysjs.mixin.GatewayEntityAccessor;

import dev.shadowsoffire.gateways.entity.GatewayEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Custom textures per gateway id. Scripts set them on the server thread and the renderers read
 * them on the render thread, hence the concurrent map.
 */
public final class GatewayCustomTextureManager {
    public static final GatewayCustomTextureManager INSTANCE = new GatewayCustomTextureManager();

    /**
     * Keyed by gateway id, not by entity, so every gate of one gateway shares its textures.
     * Setting an id again replaces its entry.
     */
    private final Map<ResourceLocation, GatewayRenderData> textureData = new ConcurrentHashMap<>();

    private GatewayCustomTextureManager() {
    }

    public GatewayRenderData getTextureData(ResourceLocation id) {
        return this.textureData.get(id);
    }

    /**
     * A null id or renderData throws NullPointerException, as ConcurrentHashMap takes no null keys
     * or values.
     */
    public void setTextureData(ResourceLocation id, GatewayRenderData renderData) {
        this.textureData.put(id, renderData);
    }

    /**
     * Null when the gate's gateway has no custom boss bar.
     */
    public BossBarRenderConfig getBossBarConfig(GatewayEntity gate) {
        GatewayRenderData renderData = getTextureData(gate);
        return renderData == null ? null : renderData.getBossBarConfig();
    }

    /**
     * Null when the gate's gateway has no custom entity texture.
     */
    public ResourceLocation getEntityTexture(GatewayEntity gate) {
        GatewayRenderData renderData = getTextureData(gate);
        return renderData == null ? null : renderData.getEntityTexture();
    }

    private GatewayRenderData getTextureData(GatewayEntity gate) {
        // The id comes through GatewayEntityAccessor, so the lookup works even when the gateway is
        // not bound.
        return getTextureData(((GatewayEntityAccessor) gate).getGate().getId());
    }
}
