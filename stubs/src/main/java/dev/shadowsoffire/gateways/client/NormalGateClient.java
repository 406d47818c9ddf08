// Stand-in for Gateways' NormalGateClient: draws a normal gate's boss bar from the vanilla 182x5 sprites, tinted
// with the gate's colour.
package dev.shadowsoffire.gateways.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.Gateway;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class NormalGateClient {
    public static final ResourceLocation BAR_BACKGROUND = ResourceLocation.withDefaultNamespace("boss_bar/white_background");
    public static final ResourceLocation BAR_PROGRESS = ResourceLocation.withDefaultNamespace("boss_bar/white_progress");

    /**
     * Draws the bar centred at height y: the background (at half brightness when dark), then the part of the wave
     * time left as the progress. guiGraphics is a GuiGraphics.
     */
    public static void renderBossBar(GatewayEntity gate, Object guiGraphics, int screenWidth, int y, boolean backgroundDark) {
        GuiGraphics graphics = (GuiGraphics) guiGraphics;
        Gateway gateway = gate.getGateway();
        int rgb = gateway == null ? 0xFFFFFF : gateway.color().getValue();
        int x = screenWidth / 2 - 91;
        tint(rgb, backgroundDark ? 0.5F : 1.0F);
        graphics.blitSprite(BAR_BACKGROUND, x, y, 182, 5);
        int maxTime = gate.getMaxWaveTime();
        float left = maxTime <= 0 ? 1.0F : Math.max(0, maxTime - gate.getTicksActive()) / (float) maxTime;
        int width = (int) (left * 182.0F);
        if (width > 0) {
            tint(rgb, 1.0F);
            graphics.blitSprite(BAR_PROGRESS, 182, 5, 0, 0, x, y, width, 5);
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void tint(int rgb, float shade) {
        RenderSystem.setShaderColor(shade * (rgb >> 16 & 255) / 255.0F, shade * (rgb >> 8 & 255) / 255.0F, shade * (rgb & 255) / 255.0F, 1.0F);
    }
}
