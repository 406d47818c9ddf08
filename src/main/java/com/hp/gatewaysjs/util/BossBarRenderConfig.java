package com.hp.gatewaysjs.util;

import net.minecraft.resources.ResourceLocation;

/**
 * How a gateway's boss bar is drawn from a custom texture: the background and the progress fill
 * are blitted from their UVs, at the given bar size, out of a texture of the given size. A null
 * progress texture means the fill comes from the background texture.
 */
public record BossBarRenderConfig(ResourceLocation texture, ResourceLocation progressTexture, float bgU, float bgV,
        float fillU, float fillV, int barWidth, int barHeight, int texWidth, int texHeight) {

    /**
     * One 182x10 texture: the background on the top row, the fill on the row below it.
     */
    public BossBarRenderConfig(ResourceLocation texture) {
        // Worked: in a 182x10 texture, the background is blitted from v 0 and the fill from v 5.
        // Each is 182x5.
        this(texture, 0.0F, 0.0F, 0.0F, 5.0F, 182, 5, 182, 10);
    }

    public BossBarRenderConfig(ResourceLocation texture, float bgU, float bgV, float fillU, float fillV, int barWidth,
            int barHeight, int texWidth, int texHeight) {
        // A null progress texture makes the fill come from the same texture, at fillU/fillV.
        this(texture, null, bgU, bgV, fillU, fillV, barWidth, barHeight, texWidth, texHeight);
    }

    /**
     * Two 182x5 textures, one for the background and one for the fill.
     */
    public BossBarRenderConfig(ResourceLocation texture, ResourceLocation progressTexture) {
        // Both UVs are 0,0 because each 182x5 texture holds only one part.
        this(texture, progressTexture, 0.0F, 0.0F, 0.0F, 0.0F, 182, 5, 182, 5);
    }

    /**
     * The texture to blit the fill from.
     */
    public ResourceLocation getActualProgressTexture() {
        return this.progressTexture != null ? this.progressTexture : this.texture;
    }
}
