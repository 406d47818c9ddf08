// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: collects the stacks shown in one creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final List<ItemStack> contents = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) {
        this.tab = tab;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    /**
     * A stack added twice is simply listed twice here, where NeoForge throws on a duplicate.
     */
    public void accept(ItemStack stack) {
        contents.add(stack);
    }

    public List<ItemStack> getContents() {
        return contents;
    }
}
