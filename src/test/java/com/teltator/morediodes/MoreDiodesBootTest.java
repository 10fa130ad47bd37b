/*
 * Checks that one boot from MoreDiodesExample registers every part under its id with the expected
 * class and a matching item. It also checks the fluid type, its source, flowing and block forms,
 * the bucket and placeholder items, the bucket's fluid-handler capability and the server config.
 * The boot is the cached shared one, so this test sees the same registries as the other tests.
 */
package com.teltator.morediodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.teltator.morediodes.components.LedBargraphComponent;
import com.teltator.morediodes.components.LedMatrixComponent;
import com.teltator.morediodes.components.RgbDiodeComponent;
import com.teltator.morediodes.components.SevenSegmentDecoderComponent;
import com.teltator.morediodes.components.SevenSegmentDisplayComponent;
import com.teltator.morediodes.components.SimpleLedMatrixComponent;
import com.teltator.morediodes.fluids.PlaceholderBucketItem;
import com.teltator.morediodes.fluids.SpreadFluid;
import com.teltator.morediodes.fluids.SpreadFluidBlock;
import com.teltator.morediodes.items.IncompletePlaceholder;
import com.teltator.morediodes.registry.ConfigFile;

import example.MoreDiodesExample;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.patryk3211.powergrid.PowerGridRegistries;

class MoreDiodesBootTest {
    @Test
    void bootingRegistersThePartsTheFluidThePlaceholderAndTheBucketCapability() throws Exception {
        // Reuses the cached boot, so this test can run in any order relative to the other tests
        // that boot.
        MoreDiodesExample.Boot boot = MoreDiodesExample.boot();
        Map<String, Class<?>> parts = Map.of(
                "led_bargraph", LedBargraphComponent.class,
                "led_matrix", SimpleLedMatrixComponent.class,
                "led_matrix_advanced", LedMatrixComponent.class,
                "diode_rgb", RgbDiodeComponent.class,
                "diode_rgb_anode", RgbDiodeComponent.class,
                "seven_segment_cathode", SevenSegmentDisplayComponent.class,
                "seven_segment_anode", SevenSegmentDisplayComponent.class,
                "seven_segment_decoder_cathode", SevenSegmentDecoderComponent.class,
                "seven_segment_decoder_anode", SevenSegmentDecoderComponent.class);
        // Each part id must resolve in both the component registry and the item registry.
        parts.forEach((id, type) -> {
            assertInstanceOf(type, boot.entry(PowerGridRegistries.COMPONENTS, id), id);
            assertInstanceOf(Item.class, boot.entry(Registries.ITEM, id), id);
        });
        // An exact count, so a part registered without being added to the map above fails here.
        assertEquals(9, boot.registries().get(PowerGridRegistries.COMPONENTS).size());

        // The fluid ids are checked exactly as registered, spelling included.
        assertInstanceOf(FluidType.class, boot.entry(NeoForgeRegistries.Keys.FLUID_TYPES, "hardening_rasin"));
        assertInstanceOf(SpreadFluid.Source.class, boot.entry(Registries.FLUID, "hardening_rasin"));
        assertInstanceOf(SpreadFluid.Flowing.class, boot.entry(Registries.FLUID, "hardening_rasin_flowing"));
        assertInstanceOf(SpreadFluidBlock.class, boot.entry(Registries.BLOCK, "hardening_rasin"));
        Item bucket = assertInstanceOf(PlaceholderBucketItem.class, boot.entry(Registries.ITEM, "hardening_rasin_bucket"));
        assertInstanceOf(IncompletePlaceholder.class, boot.entry(Registries.ITEM, "incomplete_placeholder"));

        // A non-null capability with a null context means an item fluid handler was registered for
        // the bucket.
        assertNotNull(boot.capabilities().getCapability(Capabilities.FluidHandler.ITEM, new ItemStack(bucket), null));
        // The server config slot must hold the spec object itself, checked with equals.
        assertEquals(ConfigFile.SPEC, boot.container().configs().get(ModConfig.Type.SERVER));
    }
}
