/*
 * Models a matrix of LEDs on a circuit board. bake adds one diode per anode-row and cathode-column
 * pair to the circuit and stores the diodes, rated current and a current probe in
 * placed.customData. On the server, tick reads each diode's current from that data and publishes a
 * lit-bit mask that render draws on clients. Overheat callbacks set during bake mark diodes burnt.
 * Each later bake leaves burnt diodes out of the circuit until use repairs them through
 * RepairSupport.rebuild.
 */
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
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

/**
 * A 5×5 LED matrix: 25 diodes {@code D[r,c]}, each between anode row {@code R[r]} (pins 5–9) and
 * cathode column {@code C[c]} (pins 0–4). Lighting {@code D[r,c]} means <i>anode {@code R[r]} high,
 * cathode {@code C[c]} low</i>.
 *
 * <p>Diode state (lit or dark) is synced as a 25-bit {@link LedMatrixComponent#STATE} mask, 1 bit per
 * diode; a diode counts as lit once its current reaches {@link #LIT_FRACTION} of the rated value.
 * Burnt diodes are a separate bit mask ({@link LedMatrixComponent#BURNT}) and stay dark until repaired.
 */
public class SimpleLedMatrixComponent extends OrientableComponent
        implements IRenderedComponent, IComponentGoggleInformation, IInteractableComponent {

    /** The live-current fraction of the rated value above which a cell counts as lit. */
    private static final double LIT_FRACTION = 0.1;

    public SimpleLedMatrixComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    /**
     * Registers the label, colour, lit-state and burnt-mask properties, so they are stored and
     * synced for this component.
     */
    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL);
        properties.add(LedMatrixComponent.COLOR);
        properties.add(LedMatrixComponent.STATE);
        properties.add(LedMatrixComponent.BURNT);
    }

    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
                     ThermalBuilder.@NotNull IEmitter thermals) {
        // One loop fills both arrays because rows and columns have the same count, SIZE. Each
        // index is an offset from its pin base.
        FloatingNode[] cathodes = new FloatingNode[LedMatrixComponent.SIZE];
        FloatingNode[] anodes = new FloatingNode[LedMatrixComponent.SIZE];
        for (int r = 0; r < LedMatrixComponent.SIZE; r++) {
            cathodes[r] = builder.terminalNode(LedMatrixComponent.PIN_CATHODE_0 + r);
            anodes[r] = builder.terminalNode(LedMatrixComponent.PIN_ANODE_0 + r);
        }

        double vThreshold = ConfigFile.MATRIX_DIODE_ACTIVATION_VOLTAGE.get();
        // The absolute maximum is never below the activation voltage, even when the configured
        // value is lower.
        double absMaxVoltage = Math.max(ConfigFile.MATRIX_DIODE_VOLTAGE.get(), vThreshold);
        // The configured value is in milliamps and is converted to amps here; for example, 20 mA
        // becomes 0.02 A.
        double ratedCurrent = ConfigFile.MATRIX_DIODE_CURRENT_MA.get() / 1000.0;
        double saturationCurrent = LedPhysics.saturationCurrent(vThreshold, ratedCurrent);
        float burnPower = LedPhysics.burnPower(vThreshold, ratedCurrent, absMaxVoltage);
        // The burnt mask is read once per bake. A diode that burns later still stays in this
        // circuit until the next bake.
        int burnt = placed.get(LedMatrixComponent.BURNT);

        PNJunctionWire[] leds = new PNJunctionWire[LedMatrixComponent.DIODES];
        for (int i = 0; i < LedMatrixComponent.DIODES; i++) {
            final int diode = i;
            // thermals.builder() is called for every index, burnt ones included, because the call
            // comes before the skip below.
            ThermalBuilder thermal = LedPhysics.burnAt(thermals.builder(), burnPower)
                    .withOverheatCallback(() -> burn(placed, 1 << diode));
            if ((burnt & (1 << i)) != 0) continue;    // burnt diodes are left out of the circuit
            // Diode i runs from anode row i / SIZE to cathode column i % SIZE. With SIZE 5, diode
            // 7 sits on row 1 and column 2, which is bit 7 of the state and burnt masks.
            PNJunctionWire led = new PNJunctionWire(saturationCurrent, LedPhysics.SERIES_R, LedPhysics.TEMP_C,
                    LedPhysics.IDEALITY, LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS,
                    anodes[i / LedMatrixComponent.SIZE], cathodes[i % LedMatrixComponent.SIZE]);
            builder.add(led);
            leds[i] = led;
            thermal.addHeatSource(led);
        }
        LedPhysics.addSentinelUnit(thermals);

        // leds keeps null at the index of each burnt diode. Later code checks for null before
        // reading from the probe.
        placed.customData = new Runtime(leds, ratedCurrent, new LedProbe(leds, saturationCurrent));
    }

    /**
     * Only the server computes lit state; the client returns false at once. Without a Runtime from
     * bake, the method returns true and changes nothing.
     */
    public boolean tick(@NotNull PlacedComponent placed) {
        if (placed.isClient()) return false;
        if (placed.customData instanceof Runtime rt) {
            int burnt = placed.get(LedMatrixComponent.BURNT);
            int state = 0;
            for (int i = 0; i < LedMatrixComponent.DIODES; i++) {
                if ((burnt & (1 << i)) != 0) continue;
                // A diode is lit at or above LIT_FRACTION of the rated current. With 0.02 A rated,
                // that threshold is 0.002 A.
                if (rt.leds[i] != null && rt.probe.current(i) >= LIT_FRACTION * rt.ratedCurrent)
                    state |= (1 << i);
            }
            // The property is written and sent to clients only when the mask changes, not on every
            // tick.
            if (state != placed.get(LedMatrixComponent.STATE)) {
                placed.set(LedMatrixComponent.STATE, state);
                placed.notifyClients(LedMatrixComponent.STATE);
            }
            return true;
        }
        return true;
    }

    /** Marks the diodes in {@code mask} burnt and turns them off. */
    private static void burn(@NotNull PlacedComponent placed, int mask) {
        if (placed.isClient()) return;
        int burnt = placed.get(LedMatrixComponent.BURNT);
        // OR-ing changes nothing when every bit in mask is already set, so repeated overheat
        // callbacks for a burnt diode return here.
        if ((burnt | mask) == burnt) return;   // already burnt
        burnt |= mask;
        placed.set(LedMatrixComponent.BURNT, burnt);
        placed.notifyClients(LedMatrixComponent.BURNT);
        // The lit-state bits are cleared for every burnt diode, not only the ones in mask. This
        // keeps a dark cell from showing as lit.
        placed.set(LedMatrixComponent.STATE, placed.get(LedMatrixComponent.STATE) & ~burnt);
        placed.notifyClients(LedMatrixComponent.STATE);
    }

    @Override
    public boolean rotate(@NotNull PlacedComponent placed, boolean counterClockwise) {
        boolean rotated = super.rotate(placed, counterClockwise);
        if (rotated) {    // rotation clears the lit cells; burnt ones stay burnt
            placed.set(LedMatrixComponent.STATE, 0);
        }
        return rotated;
    }

    /**
     * With nothing burnt, the shape is a box about 1/1000 block wide at the component's corner, so
     * there is almost nothing to hit. Once any diode burns, the footprint extruded 3/16 high
     * becomes the shape, and use can be reached.
     */
    public VoxelShape getShape(@NotNull PlacedComponent placed) {
        if (placed.<Integer>get(LedMatrixComponent.BURNT) == 0) {
            float x = placed.x / 16.0f, z = placed.y / 16.0f;
            return Shapes.box(x, 1 / 8.0, z, x + 1 / 1000.0f, 0.126f, z + 1 / 1000.0f);
        }
        return IInteractableComponent.extrudedFootprint(placed, 3 / 16.0f);
    }

    /** While burnt: report the dead count; a sneaking creative player repairs them. */
    public InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player) {
        // Interaction is passed on unless at least one diode is burnt. The client only returns
        // SUCCESS, and the server does the work.
        int burnt = placed.get(LedMatrixComponent.BURNT);
        if (burnt == 0) return InteractionResult.PASS;
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        // The count is the number of set bits; for example, a mask of 0b101 gives 2.
        int count = Integer.bitCount(burnt);
        if (!player.isCreative()) {
            player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt", count, LedMatrixComponent.DIODES)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        if (!player.isShiftKeyDown()) {
            player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt_repair", count, LedMatrixComponent.DIODES)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }
        // The predicate uses the burnt mask read at the start of this call. The callback then
        // clears the whole mask and the lit state.
        RepairSupport.rebuild(be, placed, LedMatrixComponent.DIODES,
                i -> (burnt & (1 << i)) != 0, () -> {
                    placed.set(LedMatrixComponent.BURNT, 0);
                    placed.set(LedMatrixComponent.STATE, 0);
                });
        // A count of 1 selects the singular message key, and any other count selects the plural
        // one.
        player.displayClientMessage(ModLang.component(count == 1 ? "message.morediodes.diode_repaired"
                : "message.morediodes.diodes_repaired", count)
                .withStyle(ChatFormatting.GREEN), true);
        return InteractionResult.SUCCESS;
    }

    public void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms, MultiBufferSource bufferSource, int light, int overlay) {
        int state = placed.get(LedMatrixComponent.STATE);
        // Nothing is drawn when every cell is dark, so the glow layout is skipped.
        if (state == 0) return;
        LedMatrixComponent.renderCells(ms, bufferSource, placed.get(ORIENTATION), state, placed.get(LedMatrixComponent.COLOR), GlowLayout.LED_MATRIX);
    }

    public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip, boolean isPlayerSneaking) {
        // The number of burnt diodes is shown against the total: green when it is zero and red
        // otherwise. The repair hint appears only for a creative local player.
        int damaged = Integer.bitCount(placed.get(LedMatrixComponent.BURNT));
        ComponentLabels.addToTooltip(placed, tooltip);
        ModLang.text("item.morediodes.led_matrix").forGoggles(tooltip);
        ModLang.text("tooltip.morediodes.damaged_diodes", damaged, LedMatrixComponent.DIODES)
                .style(damaged == 0 ? ChatFormatting.GREEN : ChatFormatting.RED)
                .forGoggles(tooltip);
        if (damaged != 0 && ModLang.localPlayerIsCreative()) {
            ModLang.text("tooltip.morediodes.repair")
                    .style(ChatFormatting.DARK_GRAY).forGoggles(tooltip);
        }
        return true;
    }

    /**
     * Holds what bake computed, for tick to read through placed.customData. The leds entry at each
     * burnt index is null.
     */
    private static final class Runtime {
        final PNJunctionWire[] leds;
        final double ratedCurrent;
        final LedProbe probe;

        Runtime(PNJunctionWire[] leds, double ratedCurrent, LedProbe probe) {
            this.leds = leds;
            this.ratedCurrent = ratedCurrent;
            this.probe = probe;
        }
    }
}
