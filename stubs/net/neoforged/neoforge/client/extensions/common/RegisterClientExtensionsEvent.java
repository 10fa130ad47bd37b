// Stand-in for NeoForge's RegisterClientExtensionsEvent: keeps each fluid type's client extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event {
    private final Map<FluidType, IClientFluidTypeExtensions> fluidTypes = new LinkedHashMap<>();

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) fluidTypes.put(type, extensions);
    }

    /** The extensions registered, by fluid type (stand-in only). */
    public Map<FluidType, IClientFluidTypeExtensions> getFluidTypes() {
        return fluidTypes;
    }
}
