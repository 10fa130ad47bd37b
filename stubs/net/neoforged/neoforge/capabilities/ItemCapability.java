// Stand-in for NeoForge's ItemCapability: a named capability of item stacks.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public record ItemCapability<T, C>(ResourceLocation name) {
}
