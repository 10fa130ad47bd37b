/*
 * Registers, on the mod event bus it is given, the server config, the fluids, nine circuit parts
 * each paired with a plain item under the same id, and one extra placeholder item. The parts and
 * items are queued in a static block into two deferred registers, which the constructor then
 * attaches to the bus. Each part is built with a footprint from footprint(), which puts one pad
 * per pin around the edge.
 */
package com.teltator.morediodes;

import com.teltator.morediodes.components.LedBargraphComponent;
import com.teltator.morediodes.components.LedMatrixComponent;
import com.teltator.morediodes.components.RgbDiodeComponent;
import com.teltator.morediodes.components.SevenSegmentDecoderComponent;
import com.teltator.morediodes.components.SevenSegmentDisplayComponent;
import com.teltator.morediodes.components.SimpleLedMatrixComponent;
import com.teltator.morediodes.items.IncompletePlaceholder;
import com.teltator.morediodes.registry.ConfigFile;
import com.teltator.morediodes.registry.ModFluids;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.patryk3211.powergrid.PowerGridRegistries;
import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers the server config, the fluids, the circuit parts with their
 * items, and the sequenced-assembly placeholder.
 */
@Mod("morediodes")
public final class MoreDiodes {
    /**
     * One logger shared under the mod id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("morediodes");

    /** The glow the RGB diode draws in its colour. */
    public static final PartialModel RGB_GLOW =
            PartialModel.of(ResourceLocation.fromNamespaceAndPath("morediodes", "block/rgb_glow"));

    /**
     * Deferred register for Power Grid circuit parts; its entries are created when the registry
     * event for PowerGridRegistries.COMPONENTS is posted.
     */
    public static final DeferredRegister<Component> COMPONENTS =
            DeferredRegister.create(PowerGridRegistries.COMPONENTS, "morediodes");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("morediodes");

    static {
        // Ids follow the item keys of the parts' tooltips; pin counts follow the pins their bake()
        // reads.
        part("led_bargraph", () -> new LedBargraphComponent(footprint(
                LedBargraphComponent.BASE_WIDTH, LedBargraphComponent.BASE_HEIGHT, 2 * LedBargraphComponent.LEDS)));
        // The 5x5-style matrix built by SimpleLedMatrixComponent gets 2 * SIZE pins, while the
        // advanced matrix below gets pins 0 through PIN_GND.
        part("led_matrix", () -> new SimpleLedMatrixComponent(footprint(
                LedMatrixComponent.SIZE, LedMatrixComponent.SIZE, 2 * LedMatrixComponent.SIZE)));
        part("led_matrix_advanced", () -> new LedMatrixComponent(footprint(
                LedMatrixComponent.SIZE, LedMatrixComponent.SIZE, LedMatrixComponent.PIN_GND + 1)));
        // The two RGB entries differ only in the boolean, which is true for the _anode id; the
        // display and decoder pairs follow the same pattern.
        part("diode_rgb", () -> new RgbDiodeComponent(footprint(
                RgbDiodeComponent.WIDTH, RgbDiodeComponent.HEIGHT, RgbDiodeComponent.PIN_COM + 1), false));
        part("diode_rgb_anode", () -> new RgbDiodeComponent(footprint(
                RgbDiodeComponent.WIDTH, RgbDiodeComponent.HEIGHT, RgbDiodeComponent.PIN_COM + 1), true));
        // The display's 5x7 glow layout size is private to it.
        part("seven_segment_cathode", () -> new SevenSegmentDisplayComponent(footprint(
                5, 7, SevenSegmentDisplayComponent.PIN_COM_EAST + 1), false));
        part("seven_segment_anode", () -> new SevenSegmentDisplayComponent(footprint(
                5, 7, SevenSegmentDisplayComponent.PIN_COM_EAST + 1), true));
        part("seven_segment_decoder_cathode", () -> new SevenSegmentDecoderComponent(footprint(
                SevenSegmentDecoderComponent.BASE_WIDTH, SevenSegmentDecoderComponent.BASE_HEIGHT,
                SevenSegmentDecoderComponent.PIN_IN_0 + SevenSegmentDecoderComponent.INPUTS), false));
        part("seven_segment_decoder_anode", () -> new SevenSegmentDecoderComponent(footprint(
                SevenSegmentDecoderComponent.BASE_WIDTH, SevenSegmentDecoderComponent.BASE_HEIGHT,
                SevenSegmentDecoderComponent.PIN_IN_0 + SevenSegmentDecoderComponent.INPUTS), true));
        // Registered directly, without a part and without going through part().
        ITEMS.register("incomplete_placeholder", () -> new IncompletePlaceholder(new Item.Properties()));
    }

    /**
     * Attaches the config and all three registers; nothing is created until the bus posts the
     * registry events.
     */
    public MoreDiodes(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, ConfigFile.SPEC);
        ModFluids.register(modEventBus);
        COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    /** Registers a circuit part and its item under one id. */
    private static void part(String id, Supplier<Component> component) {
        // The part and its item share one id, so an id resolves in both registries.
        COMPONENTS.register(id, component);
        ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    /**
     * A footprint of the given size with one pad per pin, pin 0 at the top-left cell and the rest
     * clockwise round the edge.
     */
    private static ComponentFootprint footprint(int width, int height, int pins) {
        // For width 5, height 7, pins 0-4 go left to right along the top row, pins 5-10 go down
        // the right column at x 4, y 1-6, pins 11-14 go right to left along the bottom at x 3 to
        // 0, and pin 15 onwards goes up the left column from y 5.
        ComponentFootprint footprint = new ComponentFootprint(width, height);
        for (int pin = 0; pin < pins; pin++) {
            int cell = pin;
            if (cell < width) footprint.pad(cell, 0);
            else if ((cell -= width) < height - 1) footprint.pad(width - 1, cell + 1);
            else if ((cell -= height - 1) < width - 1) footprint.pad(width - 2 - cell, height - 1);
            else footprint.pad(0, height - 2 - (cell - (width - 1)));
        }
        return footprint;
    }
}
