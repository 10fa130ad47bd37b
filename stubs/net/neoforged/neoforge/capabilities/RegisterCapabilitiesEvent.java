// Stand-in for NeoForge's RegisterCapabilitiesEvent: keeps each item's capability providers.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private final Map<ItemCapability<?, ?>, Map<Item, ICapabilityProvider<ItemStack, ?, ?>>> items = new HashMap<>();

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... forItems) {
        for (ItemLike item : forItems) {
            Map<Item, ICapabilityProvider<ItemStack, ?, ?>> providers = items.computeIfAbsent(capability, c -> new HashMap<>());
            // A second provider for the same item throws here, while NeoForge keeps every provider
            // and asks them in order until one gives non-null.
            if (providers.putIfAbsent(item.asItem(), provider) != null)
                throw new IllegalArgumentException("Duplicate " + capability.name() + " provider for " + item.asItem());
        }
    }

    /** The capability of a stack, or null when its item has none (stand-in only). */
    @SuppressWarnings("unchecked")
    public <T, C> T getCapability(ItemCapability<T, C> capability, ItemStack stack, C context) {
        var provider = (ICapabilityProvider<ItemStack, C, T>) items.getOrDefault(capability, Map.of()).get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
