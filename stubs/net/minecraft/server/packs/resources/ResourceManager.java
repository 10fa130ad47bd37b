// Stand-in for Minecraft's ResourceManager: one resource root folder (holding assets/).
package net.minecraft.server.packs.resources;

import java.nio.file.Path;

public record ResourceManager(Path root) {
}
