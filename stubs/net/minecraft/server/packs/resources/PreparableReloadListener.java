// Stand-in for Minecraft's PreparableReloadListener: reloads from a resource manager.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
