// Stand-in for Minecraft's HolderLookup: only the Provider type is handed around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
