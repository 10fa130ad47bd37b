// Stand-in for NeoForge's Capabilities: the fluid handler capability of items.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class Capabilities {
    public static final class FluidHandler {
        public static final ItemCapability<IFluidHandlerItem, Void> ITEM =
                new ItemCapability<>(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_handler_item"));

        private FluidHandler() {
        }
    }

    private Capabilities() {
    }
}
