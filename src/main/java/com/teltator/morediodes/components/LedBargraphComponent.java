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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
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
import org.patryk3211.powergrid.circuits.components.properties.EnumProperty;
import org.patryk3211.powergrid.circuits.components.properties.IntProperty;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

/**
 * Led bargraph: ten leds in a line, each a {@link PNJunctionWire} between its own
 * anode and cathode pin. Each led's current is bucketed into a level that drives
 * its glow; an overheated led burns out and can be repaired by a creative player.
 */
public class LedBargraphComponent extends OrientableComponent implements IRenderedComponent, IComponentGoggleInformation, IInteractableComponent {
    /** Ten segments in the strip. */
    public static final int LEDS = 10;
    /** Bit mask of all leds. */
    public static final int ALL = (1 << LEDS) - 1;

    /** Anode-side pin group: {@code 0} .. {@code LEDS}, left to right. */
    public static final int PIN_ANODE_0 = 0;
    /** Cathode-side pin group: {@code LEDS} .. {@code 2 * LEDS}, left to right. */
    public static final int PIN_CATHODE_0 = LEDS;

    /** Footprint cells. */
    public static final int BASE_WIDTH = 4;
    public static final int BASE_HEIGHT = 10;

    /** Brightness multiplier applied to the dye color of lit leds. */
    private static final float LED_BRIGHTEN = 1.45F;

    /** Per-segment current thresholds, as a fraction of the rated current; each
     * one crossed raises the segment's level by one. */
    private static final double[] LEVEL_FRACTION = {0.05, 0.4, 0.75};
    /** Glow alpha for each level, dark to brightest. */
    private static final int[] LEVEL_ALPHA = {0, 90, 180, 255};

    /** Segment color, applied to the whole strip at once. */
    public static final EnumProperty<DyeColor> COLOR = LedMatrixComponent.COLOR;

    /** Synced per-segment level, two bits per led, least-significant led first.
     * 0 in a led's 2-bit field = dark. The client render path reads this. */
    public static final IntProperty LEVELS =
            (IntProperty) new IntProperty("morediodes", "bar_levels", 0, 0, (1 << (2 * LEDS)) - 1).hidden().unsafe();

    /** packed burnt bitmask: bit {@code i} = led {@code i} is gone. */
    public static final IntProperty BURNT =
            (IntProperty) new IntProperty("morediodes", "bar_burnt", 0, 0, ALL).hidden().unsafe();

    public LedBargraphComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL);
        properties.add(COLOR);
        properties.add(LEVELS);
        properties.add(BURNT);
    }

    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
                     ThermalBuilder.@NotNull IEmitter thermals) {
        double vf = ConfigFile.BAR_DIODE_ACTIVATION_VOLTAGE.get();
        // The driven voltage is never below the activation voltage.
        double vDriven = Math.max(ConfigFile.BAR_DIODE_VOLTAGE.get(), vf);
        // The config value is in mA; 20 mA becomes 0.02 A.
        double rated = ConfigFile.BAR_DIODE_CURRENT_MA.get() / 1000.0;
        double isat = LedPhysics.saturationCurrent(vf, rated);
        float maxPower = LedPhysics.burnPower(vf, rated, vDriven);

        int burnt = placed.get(BURNT);
        // every segment gets its own thermal unit; only intact ones get a junction
        PNJunctionWire[] leds = new PNJunctionWire[LEDS];
        for (int i = 0; i < LEDS; i++) {
            // Copy of i, because the overheat lambda needs an effectively final value.
            int segment = i;
            // The thermal unit is made before the burnt check, so every led gets one and there are
            // always LEDS units, whichever leds are burnt.
            ThermalBuilder thermal = LedPhysics.burnAt(thermals.builder(), maxPower)
                    .withOverheatCallback(() -> burn(placed, segment));
            if ((burnt & (1 << i)) != 0) continue; // burnt on an earlier run
            // Led i joins anode pin i to cathode pin LEDS + i; led 3 uses pins 3 and 13.
            PNJunctionWire led = new PNJunctionWire(isat, LedPhysics.SERIES_R, LedPhysics.TEMP_C, LedPhysics.IDEALITY,
                    LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS, builder.terminalNode(PIN_ANODE_0 + i), builder.terminalNode(PIN_CATHODE_0 + i));
            builder.add(led);
            leds[i] = led;
            thermal.addHeatSource(led);
        }
        LedPhysics.addSentinelUnit(thermals);
        placed.customData = new Runtime(leds, rated,
                new LedProbe(leds, isat));
    }

    public boolean tick(@NotNull PlacedComponent placed) {
        if (placed.isClient())
            return false;
        // Until bake() has stored a Runtime there is nothing to read, so the levels are left as
        // they are.
        if (!(placed.customData instanceof Runtime rt))
            return true;
        int burnt = placed.get(BURNT), levelBits = 0;
        for (int i = 0; i < LEDS; i++) {
            // A null junction means the led was already burnt at bake time, so it has no current
            // to read.
            if ((burnt & (1 << i)) != 0 || rt.leds[i] == null)
                continue; // gone: its level stays 0
            // Each level is 0 to 3 because LEVEL_FRACTION has three entries, so it fits the led's
            // 2-bit field; led 9 lands in bits 18 and 19, inside the LEVELS range. With rated 0.02
            // A and 0.01 A flowing, the 0.001 A and 0.008 A thresholds are reached but not 0.015
            // A, so the level is 2.
            levelBits |= levelFor(rt.probe().current(i), rt.ratedCurrent) << (2 * i);
        }
        // Clients are only notified when the packed levels actually change, not on every tick.
        if (levelBits != placed.get(LEVELS)) {
            placed.set(LEVELS, levelBits);
            placed.notifyClients(LEVELS);
        }
        return true;
    }

    /** Level bucket for one led: the number of thresholds in {@link #LEVEL_FRACTION}
     * its current reaches, relative to the rated current. */
    private static int levelFor(double current, double ratedCurrent) {
        // A current below every threshold, including zero or a negative current, gives level 0.
        int level = 0;
        for (double fraction : LEVEL_FRACTION)
            if (current >= fraction * ratedCurrent)
                level++;
        return level;
    }

    /** Mark segment {@code led} as burnt. Client no-op. */
    private static void burn(@NotNull PlacedComponent placed, int led) {
        if (placed.isClient())
            return;
        int burnt = placed.get(BURNT);
        // The overheat callback can fire again for a led that is already burnt; returning here
        // avoids a second write and notify.
        if ((burnt & (1 << led)) != 0)
            return;
        placed.set(BURNT, (burnt | (1 << led)));
        placed.notifyClients(BURNT);
        // the burnt segment drops out of the synced levels so it goes dark
        // at once instead of on the next tick.
        placed.set(LEVELS, placed.get(LEVELS) & ~(3 << (2 * led)));
        placed.notifyClients(LEVELS);
    }

    @Override
    public boolean rotate(@NotNull PlacedComponent placed, boolean counterClockwise) {
        // A successful rotation darkens the strip; burnt leds stay burnt until repaired.
        boolean rotated = super.rotate(placed, counterClockwise);
        if (rotated) {
            placed.set(LEVELS, 0);
        }
        return rotated;
    }

    // ---- render / interact --------------------------------------------------

    /** A near-zero box while healthy; the extruded footprint once any led is
     * burnt, so the component can be clicked for repair. */
    public VoxelShape getShape(@NotNull PlacedComponent placed) {
        if (placed.get(BURNT) == 0) {
            // Placement is in sixteenths of a block. The box is 0.001 wide at height 0.125, so it
            // can hardly be hit.
            float originX = placed.x / 16f, originY = placed.y / 16f;
            return Shapes.box(originX, 0.125, originY,
                    originX + 0.001f, 0.126f, originY + 0.001f);
        }
        return IInteractableComponent.extrudedFootprint(placed, 3f / 16f);
    }

    public InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player) {
        int burnt = placed.get(BURNT);
        // With nothing burnt, the click passes on to other handlers.
        if (burnt == 0)
            return InteractionResult.PASS;
        // The client only reports success; messages and repair happen on the server.
        if (player.level().isClientSide)
            return InteractionResult.SUCCESS;
        int damaged = Integer.bitCount(burnt);
        // Players who are not in creative mode only see the damage count.
        if (!player.isCreative()) {
            player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt", damaged, LEDS).withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        if (!player.isShiftKeyDown()) {
            player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt_repair", damaged, LEDS).withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // Only the leds whose bits are set in the burnt mask taken above are rebuilt. Afterwards
        // the callback clears both masks.
        RepairSupport.rebuild(be, placed, LEDS, i -> (burnt & (1 << i)) != 0, () -> {
            placed.set(BURNT, 0);
            placed.set(LEVELS, 0);
        });
        player.displayClientMessage(ModLang.component(damaged == 1 ? "message.morediodes.diode_repaired" : "message.morediodes.diodes_repaired", damaged).withStyle(ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    /** Glow over the strip, driven by the synced {@code LEVELS}. */
    public void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms,
                       MultiBufferSource bufferSource, int light, int overlay) {
        int levels = placed.get(LEVELS);
        // No led has a level above zero, so there is nothing to draw.
        if (levels == 0)
            return; // fully dark
        // Diffuse color is packed as 0xRRGGBB. A channel of 200 times 1.45 gives 290, which is
        // clamped to 255.
        int color = placed.get(COLOR).getTextureDiffuseColor();
        // brighten each 8-bit channel by LED_BRIGHTEN, clamped to 255.
        int red = Mth.clamp((int) (((color >> 16) & 0xFF) * LED_BRIGHTEN), 0, 255);
        int green = Mth.clamp((int) (((color >> 8) & 0xFF) * LED_BRIGHTEN), 0, 255);
        int blue = Mth.clamp((int) ((color & 0xFF) * LED_BRIGHTEN), 0, 255);
        // each led's two level bits select its glow alpha.
        GlowLayout.get(GlowLayout.LED_BARGRAPH).render(ms, bufferSource, placed.get(ORIENTATION),
                BASE_WIDTH, BASE_HEIGHT, false, red, green, blue,
                i -> i < LEDS ? LEVEL_ALPHA[(levels >> (2 * i)) & 3] : 0);
    }

    public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip, boolean isPlayerSneaking) {
        // The damage count is the number of set bits in the burnt mask, from 0 to LEDS.
        int damaged = Integer.bitCount(placed.get(BURNT));
        ComponentLabels.addToTooltip(placed, tooltip);
        ModLang.text("item.morediodes.led_bargraph").forGoggles(tooltip);
        ModLang.text("tooltip.morediodes.damaged_diodes", damaged, LEDS).style(damaged == 0 ? ChatFormatting.GREEN : ChatFormatting.RED).forGoggles(tooltip);
        if (damaged != 0 && ModLang.localPlayerIsCreative())
            ModLang.text("tooltip.morediodes.repair").style(ChatFormatting.DARK_GRAY).forGoggles(tooltip);
        return true;
    }

    // Server-side simulation state built in bake().
    private record Runtime(PNJunctionWire[] leds, double ratedCurrent, LedProbe probe) {}
}
