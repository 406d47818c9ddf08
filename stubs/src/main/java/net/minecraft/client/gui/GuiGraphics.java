// Stand-in for Minecraft's GuiGraphics: records each draw (method, texture, numbers, shader colour) instead of drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One line per draw, e.g. "blitSprite minecraft:boss_bar/white_background [9, 20, 182, 5] [1.0, 1.0, 1.0, 1.0]". */
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() {
        return drawn;
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("blitSprite", sprite, x, y, width, height);
    }

    /** Draws the part (u, v, width, height) of a sprite whose full size is atlasWidth x atlasHeight. */
    public void blitSprite(ResourceLocation sprite, int atlasWidth, int atlasHeight, int u, int v, int x, int y, int width, int height) {
        record("blitSprite", sprite, atlasWidth, atlasHeight, u, v, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, int texWidth, int texHeight) {
        record("blit", texture, x, y, u, v, width, height, texWidth, texHeight);
    }

    private void record(String method, ResourceLocation texture, int... numbers) {
        drawn.add(method + " " + texture + " " + Arrays.toString(numbers) + " " + Arrays.toString(RenderSystem.getShaderColor()));
    }
}
