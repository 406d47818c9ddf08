/*
 * Replaces the gateway boss bar's textures with a per-gateway custom texture. At the start of
 * renderBossBar, the gateway's BossBarRenderConfig is stored in a thread-local, and it is cleared
 * when the method returns. Two redirected blitSprite calls read it in between: one draws the
 * background and one draws the progress fill. A null config, or sprite sizes other than the
 * expected 182 by 5, fall through to the original sprite draw.
 */
package com.hp.gatewaysjs.mixin;

import com.hp.gatewaysjs.util.BossBarRenderConfig;
import com.hp.gatewaysjs.util.GatewayCustomTextureManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.shadowsoffire.gateways.client.NormalGateClient;
import dev.shadowsoffire.gateways.entity.GatewayEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NormalGateClient.class)
public class NormalGateClientMixin {
    /**
     * The redirect handlers only receive the blit arguments, not the gateway, so the config is
     * passed to them through this per-thread slot.
     */
    private static final ThreadLocal<BossBarRenderConfig> CUSTOM_BOSS_BAR_CONFIG = new ThreadLocal<>();

    @Inject(method = "renderBossBar", at = @At("HEAD"), remap = false)
    private static void gatewaysjs$captureBossBarConfig(GatewayEntity gate, Object guiGraphics, int screenWidth, int y, boolean backgroundDark,
            CallbackInfo ci) {
        // The config may be null, which both redirects treat as "draw the normal sprite".
        BossBarRenderConfig config = GatewayCustomTextureManager.INSTANCE.getBossBarConfig(gate);
        CUSTOM_BOSS_BAR_CONFIG.set(config);
    }

    @Inject(method = "renderBossBar", at = @At("RETURN"), remap = false)
    private static void gatewaysjs$cleanupBossBarConfig(CallbackInfo ci) {
        // Clearing after each render keeps the slot from holding a config between frames.
        CUSTOM_BOSS_BAR_CONFIG.remove();
    }

    @Redirect(
            method = "renderBossBar",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lnet/minecraft/resources/ResourceLocation;IIII)V"),
            remap = false
    )
    private static void gatewaysjs$redirectBackground(GuiGraphics graphics, ResourceLocation sprite, int x, int y, int width, int height) {
        BossBarRenderConfig config = CUSTOM_BOSS_BAR_CONFIG.get();
        // Only a full 182 by 5 draw is treated as the bar background; any other size is passed
        // through untouched.
        if (config != null && width == 182 && height == 5) {
            // Resets any tint left by earlier drawing so the custom texture appears in its own
            // colours.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.blit(
                    config.texture(),
                    x,
                    y,
                    (int) config.bgU(),
                    (int) config.bgV(),
                    config.barWidth(),
                    config.barHeight(),
                    config.texWidth(),
                    config.texHeight()
            );
        } else {
            graphics.blitSprite(sprite, x, y, width, height);
        }
    }

    @Redirect(
            method = "renderBossBar",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lnet/minecraft/resources/ResourceLocation;IIIIIIII)V"),
            remap = false
    )
    private static void gatewaysjs$redirectProgress(GuiGraphics graphics, ResourceLocation sprite, int atlasWidth, int atlasHeight, int u, int v, int x, int y, int width, int height) {
        BossBarRenderConfig config = CUSTOM_BOSS_BAR_CONFIG.get();
        // atlasWidth and atlasHeight give the full 182 by 5 sprite size, while width is the filled
        // portion drawn this frame.
        if (config != null && atlasWidth == 182 && atlasHeight == 5 && height == 5) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Scales the fill from the 182-pixel vanilla width to the custom bar width. For
            // example, width 91 with barWidth 200 gives round(91 × 200 / 182) = 100 pixels.
            // Results are clamped so they are never negative.
            int scaledWidth = Math.max(0, Math.round(width * (config.barWidth() / 182.0F)));
            graphics.blit(
                    config.getActualProgressTexture(),
                    x,
                    y,
                    (int) config.fillU(),
                    (int) config.fillV(),
                    scaledWidth,
                    config.barHeight(),
                    config.texWidth(),
                    config.texHeight()
            );
        } else {
            graphics.blitSprite(sprite, atlasWidth, atlasHeight, u, v, x, y, width, height);
        }
    }
}
