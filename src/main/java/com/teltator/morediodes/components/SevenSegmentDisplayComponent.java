package com.teltator.morediodes.components;

import com.google.common.collect.ImmutableCollection;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teltator.morediodes.components.functions.GlowLayout;
import com.teltator.morediodes.components.functions.LedPhysics;
import com.teltator.morediodes.components.functions.LedProbe;
import com.teltator.morediodes.components.functions.ModLang;
import com.teltator.morediodes.components.functions.RepairSupport;
import com.teltator.morediodes.registry.ConfigFile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.circuitboard.ComponentCircuitBuilder;
import org.patryk3211.powergrid.circuits.components.IComponentGoggleInformation;
import org.patryk3211.powergrid.circuits.components.IInteractableComponent;
import org.patryk3211.powergrid.circuits.components.IRenderedComponent;
import org.patryk3211.powergrid.circuits.components.OrientableComponent;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.components.properties.IntProperty;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

/**
 * A 7-segment display plus its decimal point: eight LED segments on pins 0–7, sharing a common pin
 * that is present on both {@link #PIN_COM_WEST} and {@link #PIN_COM_EAST}. The common pin is the anode
 * side of every segment for a common-anode module and the cathode side for a common-cathode one.
 *
 * <p>Each segment is a {@link PNJunctionWire} with its own overheat callback. Its brightness is one of a
 * few discrete levels derived from the ratio of actual to rated current, synced as {@link #LEVELS};
 * an overheated segment is marked in {@link #BURNT} and stays dark until a creative player repairs it.
 */
public class SevenSegmentDisplayComponent extends OrientableComponent
        implements IRenderedComponent, IComponentGoggleInformation, IInteractableComponent {
    /** Segment count: A–G plus the decimal point. */
    public static final int SEGMENTS = 8;
    /** Decimal point segment pin. */
    public static final int PIN_DP = 7;
    /** Common pin, west side. */
    public static final int PIN_COM_WEST = 8;
    /** Common pin, east side; tied to the west one. */
    public static final int PIN_COM_EAST = 9;

    /** Segment names used in messages and goggle tooltips. */
    private static final String[] NAMES = {"A", "B", "C", "D", "E", "F", "G", "DP"};
    /** Current fractions of the rated value where the brightness steps up. */
    private static final double[] LEVEL_FRACTION = {0.05, 0.4, 0.75};
    /** Alpha per brightness level. */
    private static final int[] LEVEL_ALPHA = {0, 90, 180, 255};

    /** The com tie's resistance — negligible, so the bus between the end pins is effectively one node. */
    private static final float COM_TIE_RESISTANCE = 0.001f;

    /** Per-segment brightness levels, 2 bits each (bits {@code 2·i..2·i+1}). Synced to clients. */
    public static final IntProperty LEVELS = (IntProperty) new IntProperty("morediodes", "segment_levels", 0, 0, 0xFFFF)
            .hidden().unsafe();
    /** Burned-out segments, one bit per segment (0–7). */
    public static final IntProperty BURNT = (IntProperty) new IntProperty("morediodes", "segment_burnt", 0, 0, 0xFF)
            .hidden().unsafe();

    /** Glow layout size, before orientation. */
    private static final int BASE_WIDTH = 5, BASE_HEIGHT = 7;

    /** Whether the common pin is the anode side of every segment. */
    private final boolean commonAnode;

    public SevenSegmentDisplayComponent(ComponentFootprint footprint, boolean commonAnode) {
        super(footprint);
        this.commonAnode = commonAnode;
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL);
        properties.add(LEVELS);
        properties.add(BURNT);
    }

    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
                     ThermalBuilder.@NotNull IEmitter thermals) {
        // Pins 8 and 9 are joined by a near-zero resistance, so either end acts as the one common
        // node. Every segment connects to the west node, com.
        FloatingNode com = builder.terminalNode(PIN_COM_WEST);
        builder.connect(COM_TIE_RESISTANCE, com, builder.terminalNode(PIN_COM_EAST));

        double vThreshold = ConfigFile.SEGMENT_ACTIVATION_VOLTAGE.get();
        // The absolute-maximum voltage is never below the activation voltage, even if the config
        // sets it lower.
        double absMaxVoltage = Math.max(ConfigFile.SEGMENT_VOLTAGE.get(), vThreshold);
        // The config value is in milliamps and is converted to amps, e.g. 20 mA becomes 0.02 A.
        // This is the rated current that tick() compares against.
        double ratedCurrent = ConfigFile.SEGMENT_CURRENT_MA.get() / 1000.0;
        double saturationCurrent = LedPhysics.saturationCurrent(vThreshold, ratedCurrent);
        float burnPower = LedPhysics.burnPower(vThreshold, ratedCurrent, absMaxVoltage);
        int burnt = placed.get(BURNT);

        PNJunctionWire[] leds = new PNJunctionWire[SEGMENTS];
        for (int i = 0; i < SEGMENTS; i++) {
            final int segment = i;
            // A thermal unit is built for every segment, including burnt ones, before the burnt
            // check. Only live segments add a heat source to it.
            ThermalBuilder thermal = LedPhysics.burnAt(thermals.builder(), burnPower)
                    .withOverheatCallback(() -> burn(placed, segment));
            // Burnt segments are left out of the circuit, so their leds entry stays null.
            if ((burnt & (1 << i)) != 0) continue;
            FloatingNode segmentNode = builder.terminalNode(i);
            // Diode direction follows the module type. A common-anode module puts com on the
            // anode side; a common-cathode module puts the segment pin there.
            PNJunctionWire led = commonAnode
                    ? new PNJunctionWire(saturationCurrent, LedPhysics.SERIES_R, LedPhysics.TEMP_C, LedPhysics.IDEALITY,
                            LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS, com, segmentNode)
                    : new PNJunctionWire(saturationCurrent, LedPhysics.SERIES_R, LedPhysics.TEMP_C, LedPhysics.IDEALITY,
                            LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS, segmentNode, com);
            builder.add(led);
            leds[i] = led;
            thermal.addHeatSource(led);
        }
        LedPhysics.addSentinelUnit(thermals);

        // Runtime exists only on the baked side. Its leds array is indexed by segment and holds
        // null for burnt ones.
        placed.customData = new Runtime(leds, ratedCurrent, new LedProbe(leds, saturationCurrent));
    }

    public boolean tick(@NotNull PlacedComponent placed) {
        // Clients never compute levels and return false. The server always returns true, even
        // before bake has set Runtime.
        if (placed.isClient()) return false;
        if (placed.customData instanceof Runtime rt) {
            int burnt = placed.get(BURNT);
            int levels = 0;
            for (int i = 0; i < SEGMENTS; i++) {
                if ((burnt & (1 << i)) != 0) continue;
                // Each segment's 0–3 level takes 2 bits. For example, at 0.01 A of a 0.02 A
                // rating, segment 3 is level 2 and is stored in bits 6–7.
                if (rt.leds[i] != null) levels |= levelFor(rt.probe().current(i), rt.ratedCurrent) << (2 * i);
            }
            // LEVELS is only set and synced when some segment's level changed.
            if (levels != placed.get(LEVELS)) {
                placed.set(LEVELS, levels);
                placed.notifyClients(LEVELS);
            }
            return true;
        }
        return true;
    }

    /**
     * Counts how many LEVEL_FRACTION steps the current reaches, so the result is 0–3. This fits in
     * 2 bits and indexes LEVEL_ALPHA. For example, 0.5 of rated passes 0.05 and 0.4, giving level
     * 2 and alpha 180.
     */
    private static int levelFor(double current, double ratedCurrent) {
        int level = 0;
        for (double fraction : LEVEL_FRACTION) if (current >= fraction * ratedCurrent) level++;
        return level;
    }

    /** Marks a segment burnt and clears its brightness level. */
    private static void burn(@NotNull PlacedComponent placed, int segment) {
        if (placed.isClient()) return;
        int burnt = placed.get(BURNT);
        // A repeated overheat callback for a segment already marked burnt does nothing.
        if ((burnt & (1 << segment)) != 0) return;
        placed.set(BURNT, burnt | (1 << segment));
        placed.notifyClients(BURNT);
        // Clears just this segment's two level bits. For example, segment 7 (DP) clears bits
        // 14–15.
        placed.set(LEVELS, placed.<Integer>get(LEVELS) & ~(3 << (2 * segment)));
        placed.notifyClients(LEVELS);
    }

    @Override
    public boolean rotate(@NotNull PlacedComponent placed, boolean counterClockwise) {
        boolean rotated = super.rotate(placed, counterClockwise);
        if (rotated) {
            // A successful rotation resets every level; burnt flags stay until repaired.
            placed.set(LEVELS, 0);
        }
        return rotated;
    }

    public VoxelShape getShape(@NotNull PlacedComponent placed) {
        // With nothing burnt, the shape is a 1/1000-block sliver at the component's position. Once
        // a segment burns, the footprint extruded 3/16 high becomes the target for use().
        if (placed.<Integer>get(BURNT) == 0) {
            float x = placed.x / 16.0f, z = placed.y / 16.0f;
            return Shapes.box(x, 1 / 8.0, z, x + 1 / 1000.0f, 0.126f, z + 1 / 1000.0f);
        }
        return IInteractableComponent.extrudedFootprint(placed, 3 / 16.0f);
    }

    /** While burnt: report the burnt segments; a sneaking creative player repairs them. */
    public InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player) {
        int burnt = placed.get(BURNT);
        if (burnt == 0) return InteractionResult.PASS;
        // The client only reports success; messages and repair happen on the server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        if (!player.isCreative()) {
            player.displayClientMessage(ModLang.component("message.morediodes.segments_burnt", burntList(burnt))
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        if (!player.isShiftKeyDown()) {
            player.displayClientMessage(ModLang.component("message.morediodes.segments_burnt_repair", burntList(burnt))
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // The repaired-message lists the same mask that was just repaired.
        repair(be, placed, burnt);
        player.displayClientMessage(ModLang.component("message.morediodes.segments_repaired", burntList(burnt))
                .withStyle(ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    /** Rebuilds the segments in {@code mask} and clears their burnt flags. */
    private static void repair(CircuitBoardBlockEntity be, PlacedComponent placed, int mask) {
        RepairSupport.rebuild(be, placed, SEGMENTS,
                i -> (mask & (1 << i)) != 0, () -> {
                    // Only the bits in mask are cleared, so a segment marked burnt after mask was
                    // read stays burnt. LEVELS goes to 0 until the next tick recomputes it.
                    placed.set(BURNT, placed.<Integer>get(BURNT) & ~mask);
                    placed.set(LEVELS, 0);
                });
    }

    /** Display name of a segment; the decimal point has its own key. */
    private static MutableComponent segmentName(int segment) {
        // The DP segment uses its own translation key rather than NAMES[7].
        return segment == PIN_DP ? ModLang.component("tooltip.morediodes.decimal_point")
                : ModLang.component("tooltip.morediodes.segment", NAMES[segment]);
    }

    private static MutableComponent burntList(int burnt) {
        // Builds a comma-separated list of the burnt segments; a mask of 0 gives an empty
        // component.
        MutableComponent list = Component.empty();
        boolean first = true;
        for (int i = 0; i < SEGMENTS; i++) {
            if ((burnt & (1 << i)) == 0) continue;
            if (!first) list.append(", ");
            list.append(segmentName(i));
            first = false;
        }
        return list;
    }

    public void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms,
                       MultiBufferSource bufferSource, int light, int overlay) {
        int levels = placed.get(LEVELS);
        // Nothing is drawn while every segment is dark.
        if (levels == 0) return;
        GlowLayout.get(GlowLayout.SEVEN_SEGMENT).render(ms, bufferSource, placed.get(ORIENTATION),
                BASE_WIDTH, BASE_HEIGHT, true, 255, 45, 30,
                i -> i < SEGMENTS ? LEVEL_ALPHA[(levels >> (2 * i)) & 3] : 0);
    }

    public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip,
                                      boolean isPlayerSneaking) {
        int burnt = placed.get(BURNT);
        ComponentLabels.addToTooltip(placed, tooltip);
        ModLang.text(commonAnode ? "item.morediodes.seven_segment_anode" : "item.morediodes.seven_segment_cathode").forGoggles(tooltip);
        if (burnt != 0) {
            for (int i = 0; i < SEGMENTS; i++) {
                if ((burnt & (1 << i)) != 0)
                    ModLang.text("tooltip.morediodes.segment_burnt", segmentName(i))
                            .style(ChatFormatting.RED).forGoggles(tooltip);
            }
            if (ModLang.localPlayerIsCreative()) {
                ModLang.text("tooltip.morediodes.repair")
                        .style(ChatFormatting.DARK_GRAY).forGoggles(tooltip);
            }
        }
        return true;
    }

    private record Runtime(PNJunctionWire[] leds, double ratedCurrent, LedProbe probe) {}
}
