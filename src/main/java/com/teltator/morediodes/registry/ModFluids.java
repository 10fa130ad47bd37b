/*
 * Keeps a list of fluid definitions and registers their fluid types, fluids, items and blocks
 * under the morediodes namespace through four deferred registers. Entries are created with
 * fluid(), which adds each one to the list, and the one static entry is made during class
 * initialization. register() attaches the registers and a capability listener to the mod event
 * bus; that listener gives buckets, full bottles and, when any bottle exists, empty glass bottles
 * an item fluid handler. Lookup helpers scan the list for entries that have a bottle.
 */
package com.teltator.morediodes.registry;

import com.teltator.morediodes.fluids.FluidBottleHandler;
import com.teltator.morediodes.fluids.FluidEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "morediodes");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "morediodes");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("morediodes");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("morediodes");

    /**
     * Must be declared before PLACEHOLDER: static fields initialize in textual order, and fluid()
     * would otherwise add to a null list.
     */
    private static final List<FluidEntry> ENTRIES = new ArrayList<>();

    /**
     * Created during class initialization, so it is already in ENTRIES before register or the
     * capability event runs.
     */
    public static final FluidEntry PLACEHOLDER = fluid("hardening_rasin")
            .bucketable("hardening_rasin_bucket")
            .spread(3, 300);

    /**
     * Appends to ENTRIES in call order, which is the order withBottle searches and
     * registerCapabilities walks.
     */
    public static FluidEntry fluid(String id) {
        FluidEntry entry = new FluidEntry(id, FLUID_TYPES, FLUIDS, ITEMS, BLOCKS);
        ENTRIES.add(entry);
        return entry;
    }

    public static List<FluidEntry> entries() {
        return Collections.unmodifiableList(ENTRIES);
    }

    /** The first entry that has a bottle and matches the given fluid, or null. */
    public static @Nullable FluidEntry withBottle(Fluid fluid) {
        for (FluidEntry entry : ENTRIES) {
            if (entry.bottle() != null && entry.matches(fluid)) return entry;
        }
        return null;
    }

    /** The biggest bottle volume any fluid uses, at least 250. */
    public static int largestBottleVolume() {
        // Starting at the default volume means the result is 250 when no fluid has a bottle.
        int largest = FluidEntry.DEFAULT_BOTTLE_VOLUME;
        for (FluidEntry entry : ENTRIES) {
            if (entry.bottle() != null) largest = Math.max(largest, entry.bottleVolume());
        }
        return largest;
    }

    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        // Capabilities are registered on a separate mod-bus event, where the deferred bucket and
        // bottle holders are read with get().
        modEventBus.addListener(ModFluids::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Tracks whether any bottle exists, so the glass-bottle handler is registered once after
        // the loop rather than once per entry.
        boolean anyBottle = false;
        for (FluidEntry entry : ENTRIES) {
            if (entry.bucket() != null) {
                event.registerItem(
                        Capabilities.FluidHandler.ITEM,
                        (stack, ctx) -> new FluidBucketWrapper(stack),
                        entry.bucket().get());
            }
            if (entry.bottle() != null) {
                // A full bottle exposes its fluid as an item fluid handler.
                event.registerItem(
                        Capabilities.FluidHandler.ITEM,
                        (stack, ctx) -> new FluidBottleHandler(stack),
                        entry.bottle().get());
                anyBottle = true;
            }
        }
        if (anyBottle) {
            // Empty glass bottles get a handler so they can be filled.
            event.registerItem(
                    Capabilities.FluidHandler.ITEM,
                    (stack, ctx) -> new FluidBottleHandler(stack),
                    Items.GLASS_BOTTLE);
        }
    }

    private ModFluids() {}
}
