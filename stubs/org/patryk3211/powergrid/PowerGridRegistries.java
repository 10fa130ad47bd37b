// Stand-in for Power Grid's registries: the key of its circuit component registry.
package org.patryk3211.powergrid;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.patryk3211.powergrid.circuits.components.Component;

public final class PowerGridRegistries {
    public static final ResourceKey<Registry<Component>> COMPONENTS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("powergrid", "components"));

    private PowerGridRegistries() {
    }
}
