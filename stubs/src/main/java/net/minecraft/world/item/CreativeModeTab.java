// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab (only passed along here).
package net.minecraft.world.item;

public class CreativeModeTab {
}
