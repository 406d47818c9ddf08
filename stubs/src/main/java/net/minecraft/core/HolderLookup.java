// Stand-in for Minecraft's HolderLookup: only the Provider type passed along to saved-data code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
