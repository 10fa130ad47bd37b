/*
 * Models a 5×5 LED matrix circuit component whose diodes latch on and off. bake builds one
 * PN-junction wire per intact diode between an anode row pin and a cathode column pin, plus supply
 * and clear load resistors, and gives each diode and the supply its own thermal unit whose
 * overheat marks diodes burnt. It stores the handles in a Runtime object on the placed component.
 * On the server, tick reads diode currents and toggles each diode's STATE bit on its rising edge,
 * clearing everything when the supply sags or the clear pin is driven. STATE and BURNT are 25-bit
 * masks, one bit per diode, read by render, the goggle tooltip, the shape and the creative repair
 * interaction.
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
import net.minecraft.resources.ResourceLocation;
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
import org.patryk3211.powergrid.circuits.components.properties.Orientation;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

public class LedMatrixComponent extends OrientableComponent implements IRenderedComponent,
		IComponentGoggleInformation, IInteractableComponent {

	/**
	 * Multiplier applied to each dye colour channel before clamping to 255, so lit cells look
	 * brighter than the plain dye.
	 */
	private static final float LED_BRIGHTEN = 1.45f;

	public static final int SIZE = 5;
	public static final int DIODES = SIZE * SIZE; // 25
	/**
	 * One bit per diode, bits 0 to 24 set; it bounds STATE and BURNT, and burn(placed, ALL) marks
	 * every diode at once.
	 */
	public static final int ALL = (1 << DIODES) - 1;

	/**
	 * Pins 0–4 are column cathodes and 5–9 row anodes, so diode i = row*5 + col sits between anode
	 * pin 5+row and cathode pin col.
	 */
	public static final int PIN_CATHODE_0 = 0;
	public static final int PIN_ANODE_0 = PIN_CATHODE_0 + SIZE; // 5
	public static final int PIN_VCC = PIN_ANODE_0 + SIZE; // 10
	public static final int PIN_CLEAR = PIN_VCC + 1; // 11
	public static final int PIN_GND = PIN_CLEAR + 1; // 12

	/**
	 * With 25 diodes per unit, the diode-count factor in the expected supply current works out to
	 * exactly 1.
	 */
	private static final int SUPPLY_UNIT = 25;
	private static final double POWERED_FRACTION = 0.25;
	private static final float SUPPLY_LOAD_OHMS = 1_000f;
	private static final float CLEAR_LOAD_OHMS = 10_000f;
	private static final double SUPPLY_NEEDED_FRACTION = 0.90;
	private static final double MIN_CLEAR_VOLTAGE = 1.0;
	/**
	 * The first ten ticks after a bake only record which diodes are powered, so start-up currents
	 * are not taken as rising edges; two consecutive low-supply ticks are needed before the
	 * display clears.
	 */
	private static final int WARMUP_TICKS = 10;
	private static final int SUPPLY_LOSS_TICKS = 2;

	public static final EnumProperty<DyeColor> COLOR = new EnumProperty<>("morediodes", "color",
			DyeColor.class, DyeColor.values(), DyeColor.RED);
	/**
	 * Bit i set means diode i is lit; tick flips it, while burn, rotation and repair clear it.
	 */
	public static final IntProperty STATE = (IntProperty) new IntProperty("morediodes", "matrix_state", 0, 0, ALL)
			.hidden().unsafe();
	/**
	 * Bit i set means diode i is burnt; bake then leaves that diode out of the circuit.
	 */
	public static final IntProperty BURNT = (IntProperty) new IntProperty("morediodes", "matrix_burnt", 0, 0, ALL)
			.hidden().unsafe();

	public LedMatrixComponent(ComponentFootprint footprint) {
		super(footprint);
	}

	@Override
	protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
		super.addProperties(properties);
		properties.add(LABEL);
		properties.add(COLOR);
		properties.add(STATE);
		properties.add(BURNT);
	}

	@Override
	public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
					 ThermalBuilder. @NotNull IEmitter thermals) {
		FloatingNode[] cathodes = new FloatingNode[SIZE];
		FloatingNode[] anodes = new FloatingNode[SIZE];
		for (int i = 0; i < SIZE; ++i) {
			cathodes[i] = builder.terminalNode(PIN_CATHODE_0 + i);
			anodes[i] = builder.terminalNode(PIN_ANODE_0 + i);
		}
		FloatingNode vcc = builder.terminalNode(PIN_VCC);
		FloatingNode clear = builder.terminalNode(PIN_CLEAR);
		FloatingNode gnd = builder.terminalNode(PIN_GND);

		// vMax is never below the activation voltage, and the rated current is converted from
		// milliamps to amps, e.g. 20 mA becomes 0.02 A.
		double vf = ConfigFile.MATRIX_DIODE_ACTIVATION_VOLTAGE.get();
		double vMax = Math.max(ConfigFile.MATRIX_DIODE_VOLTAGE.get(), vf);
		double iRatedA = ConfigFile.MATRIX_DIODE_CURRENT_MA.get() / 1000.0;
		double iSat = LedPhysics.saturationCurrent(vf, iRatedA);
		float burnPower = LedPhysics.burnPower(vf, iRatedA, vMax);
		int burnt = placed.get(BURNT);

		var leds = new PNJunctionWire[DIODES];
		for (int i = 0; i < DIODES; ++i) {
			// Copying i into an effectively final local lets the overheat lambda capture this
			// diode's own bit.
			int diode = i;
			// A thermal unit is created for every diode, burnt or not, so unit order matches diode
			// order; only intact diodes get a wire and a heat source, leaving leds[i] null for
			// burnt ones.
			var thermal = LedPhysics.burnAt(thermals.builder(), burnPower)
					.withOverheatCallback(() -> burn(placed, 1 << diode));
			if ((burnt & (1 << i)) == 0) {
				int row = i / SIZE;
				int col = i % SIZE;
				var led = new PNJunctionWire(iSat, LedPhysics.SERIES_R, LedPhysics.TEMP_C, LedPhysics.IDEALITY,
						LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS, anodes[row], cathodes[col]);
				builder.add(led);
				leds[i] = led;
				thermal.addHeatSource(led);
			}
		}

		// The 1 kΩ supply load has its own thermal unit, and overheating it burns all 25 diodes at
		// once.
		ElectricWire supply = builder.connect(SUPPLY_LOAD_OHMS, vcc, gnd);
		double supplyToleranceV = Math.max(ConfigFile.MATRIX_MAX_SUPPLY_VOLTAGE.get(), vf);
		LedPhysics.burnAt(thermals.builder(),
						LedPhysics.resistorBurnPower(supplyToleranceV, SUPPLY_LOAD_OHMS))
				.withOverheatCallback(() -> burn(placed, ALL))
				.addHeatSource(supply);
		LedPhysics.addSentinelUnit(thermals);

		ElectricWire clearWire = builder.connect(CLEAR_LOAD_OHMS, clear, gnd);

		// Example: with a 2 V activation voltage, 0.90 × (25/25) × 2 / 1000 gives 1.8 mA, which
		// the supply wire must carry for tick to treat the supply as good.
		double expectedSupplyCurrent = SUPPLY_NEEDED_FRACTION * (DIODES / (double) SUPPLY_UNIT) * vf / SUPPLY_LOAD_OHMS;
		// The Runtime stays in customData until the next bake replaces it, so its warm-up count
		// and edge state restart whenever the circuit is rebuilt.
		placed.customData = new Runtime(leds, supply, clearWire,
				iRatedA, expectedSupplyCurrent, new LedProbe(leds, iSat));
	}

	/**
	 * Returns false only on the client, and true otherwise, even when no Runtime is attached.
	 */
	public boolean tick(@NotNull PlacedComponent placed) {
		if (placed.isClient())
			return false;

		if (placed.customData instanceof Runtime rt) {
			int burnt = placed.get(BURNT);
			int powered = 0;
			// A diode counts as powered when its probed current reaches a quarter of the rated
			// current, e.g. 5 mA for a 20 mA rating; burnt diodes are skipped.
			for (int i = 0; i < DIODES; ++i) {
				if ((burnt & (1 << i)) != 0)
					continue;
				if (rt.leds[i] != null && rt.probe.current(i) >= POWERED_FRACTION * rt.ratedCurrent)
					powered |= 1 << i;
			}

			if (rt.age < WARMUP_TICKS) {
				++rt.age;
				rt.prevPowered = powered;
				return true;
			}

			boolean supplyGood = rt.supply.current() >= rt.supplyCurrentNeeded;
			// The clear pin is high when at least 0.1 mA flows through its 10 kΩ load, i.e. at
			// least 1 V across it.
			boolean clearHigh = rt.clear.current() >= MIN_CLEAR_VOLTAGE / CLEAR_LOAD_OHMS;

			int state = placed.get(STATE);
			// Clear takes priority over toggling, and each diode that went from unpowered to
			// powered flips its lit bit: e.g. previous 0b0011 and now 0b0110 toggles only bit 2.
			if (!supplyGood) {
				if (++rt.badTicks >= SUPPLY_LOSS_TICKS)
					state = 0;
			} else {
				rt.badTicks = 0;
				if (clearHigh)
					state = 0;
				else
					state ^= powered & ~rt.prevPowered;
			}

			// prevPowered is updated even while the supply is bad, so a diode held powered through
			// a brownout does not toggle when the supply recovers.
			rt.prevPowered = powered;
			state &= ~burnt;
			// Clients are notified only when the masked state actually changed.
			if (state != placed.<Integer>get(STATE)) {
				placed.set(STATE, state);
				placed.notifyClients(STATE);
			}
			return true;
		}

		return true;
	}

	/**
	 * Called from the overheat callbacks. If mask adds no new bit it returns without writing;
	 * otherwise it records the new burnt bits and clears the lit bit of every burnt diode.
	 */
	private static void burn(@NotNull PlacedComponent placed, int mask) {
		if (placed.isClient())
			return;
		int burnt = placed.get(BURNT);
		if ((burnt | mask) == burnt)
			return;
		burnt |= mask;
		placed.set(BURNT, burnt);
		placed.notifyClients(BURNT);
		placed.set(STATE, placed.<Integer>get(STATE) & ~burnt);
		placed.notifyClients(STATE);
	}

	@Override
	public boolean rotate(@NotNull PlacedComponent placed, boolean counterClockwise) {
		boolean rotated = super.rotate(placed, counterClockwise);
		if (rotated) {
			// A successful rotation resets the lit mask; burnt diodes stay burnt until repaired.
			placed.set(STATE, 0);
		}
		return rotated;
	}

	@Override
	public VoxelShape getShape(@NotNull PlacedComponent placed) {
		// With no burnt diodes the shape is a 0.001-block box at the component's position, in
		// sixteenths of a block; once any diode is burns, the footprint extruded 0.1875 blocks
		// becomes the target that use answers.
		if (placed.<Integer>get(BURNT) == 0) {
			float x = placed.x / 16.0f;
			float z = placed.y / 16.0f;
			return Shapes.box(x, 0.125d, z, x + 0.001f, 0.125f + 0.001f, z + 0.001f);
		}
		return IInteractableComponent.extrudedFootprint(placed, 0.1875f);
	}

	@Override
	public InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player) {
		// Intact matrices pass the interaction through. The client just reports success, survival
		// players see the burnt count, creative players are told to sneak, and sneaking creative
		// players trigger the repair.
		int burnt = placed.get(BURNT);
		if (burnt == 0)
			return InteractionResult.PASS;

		if (player.level().isClientSide)
			return InteractionResult.SUCCESS;

		int count = Integer.bitCount(burnt);
		if (!player.isCreative()) {
			player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt", count, DIODES)
					.withStyle(ChatFormatting.RED), true);
			return InteractionResult.SUCCESS;
		}

		if (!player.isShiftKeyDown()) {
			player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt_repair", count, DIODES)
					.withStyle(ChatFormatting.RED), true);
			return InteractionResult.SUCCESS;
		}

		// Indices 0 to 24 pick burnt diodes and index 25 picks the supply unit, following the
		// order in which bake creates thermal units; the callback resets both masks.
		RepairSupport.rebuild(be, placed, DIODES + 1, i -> i == DIODES || (burnt & (1 << i)) != 0,
				() -> {
					placed.set(BURNT, 0);
					placed.set(STATE, 0);
				});
		player.displayClientMessage(ModLang.component(count == 1 ? "message.morediodes.diode_repaired" : "message.morediodes.diodes_repaired", count)
				.withStyle(ChatFormatting.GREEN), true);
		return InteractionResult.SUCCESS;
	}

	@Override
	public void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms,
					   MultiBufferSource bufferSource, int light, int overlay) {
		int state = placed.get(STATE);
		// Nothing is drawn when no diode is lit.
		if (state == 0)
			return;
		renderCells(ms, bufferSource, placed.get(ORIENTATION), state, placed.get(COLOR),
				GlowLayout.LED_MATRIX_ADVANCED);
	}

	static void renderCells(PoseStack ms, MultiBufferSource bufferSource, Orientation orientation, int state,
							DyeColor color, ResourceLocation layout) {
		// Each channel of the packed RGB dye is scaled by 1.45 and clamped, e.g. 200 becomes 255
		// and 100 becomes 145; cells whose STATE bit is set get alpha 255, the others 0.
		int dye = color.getTextureDiffuseColor();
		int r = Mth.clamp((int) (((dye >> 16) & 0xFF) * LED_BRIGHTEN), 0, 255);
		int g = Mth.clamp((int) (((dye >> 8) & 0xFF) * LED_BRIGHTEN), 0, 255);
		int b = Mth.clamp((int) ((dye & 0xFF) * LED_BRIGHTEN), 0, 255);
		GlowLayout.get(layout).render(ms, bufferSource, orientation, SIZE, SIZE, false, r, g, b,
				i -> (state & (1 << i)) != 0 ? 255 : 0);
	}

	@Override
	public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip,
									  boolean isPlayerSneaking) {
		// Adds the label, the matrix name and the burnt count in green or red, plus a repair hint
		// for creative players when any diode is burnt; always returns true.
		int burnt = placed.get(BURNT);
		int damaged = Integer.bitCount(burnt);
		ComponentLabels.addToTooltip(placed, tooltip);
		ModLang.text("item.morediodes.led_matrix_advanced")
				.forGoggles(tooltip);
		ModLang.text("tooltip.morediodes.damaged_diodes", damaged, DIODES)
				.style(damaged == 0 ? ChatFormatting.GREEN : ChatFormatting.RED)
				.forGoggles(tooltip);
		if (damaged != 0 && ModLang.localPlayerIsCreative()) {
			ModLang.text("tooltip.morediodes.repair")
					.style(ChatFormatting.DARK_GRAY)
					.forGoggles(tooltip);
		}
		return true;
	}

	/**
	 * Per-bake handles and tick state: age counts warm-up ticks, badTicks counts consecutive
	 * low-supply ticks, and prevPowered holds the last powered mask for edge detection.
	 */
	private static final class Runtime {
		final PNJunctionWire[] leds;
		final ElectricWire supply;
		final ElectricWire clear;
		final double ratedCurrent;
		final double supplyCurrentNeeded;
		final LedProbe probe;
		int age;
		int badTicks;
		int prevPowered;

		Runtime(PNJunctionWire[] leds, ElectricWire supply, ElectricWire clear,
				double ratedCurrent, double supplyCurrentNeeded, LedProbe probe) {
			this.probe = probe;
			this.leds = leds;
			this.supply = supply;
			this.clear = clear;
			this.ratedCurrent = ratedCurrent;
			this.supplyCurrentNeeded = supplyCurrentNeeded;
		}
	}
}
