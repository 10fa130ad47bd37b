/*
 * Builds a 4-input, 7-output decoder into the circuit at bake time, with a supply load, one load
 * per input and two OFF_OHMS wires per output, all kept in a Runtime in customData. On each server
 * tick it checks the supply current for power and reads the four input currents into a value. That
 * value is mapped to a segment mask, and driveOutputs retunes the output resistances through
 * ResistanceAccess. The value and the power flag are packed into STATE for the goggle tooltip.
 */
package com.teltator.morediodes.components;

import com.google.common.collect.ImmutableCollection;
import com.teltator.morediodes.MoreDiodes;
import com.teltator.morediodes.components.functions.ModLang;
import com.teltator.morediodes.registry.ConfigFile;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.patryk3211.powergrid.circuits.circuitboard.ComponentCircuitBuilder;
import org.patryk3211.powergrid.circuits.components.IComponentGoggleInformation;
import org.patryk3211.powergrid.circuits.components.OrientableComponent;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.components.properties.IntProperty;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

/**
 * BCD-to-7-segment decoder: four binary inputs, sensed by the current through
 * their load wires, select a hex digit whose segments get lit by driving each of
 * the seven outputs high or low.
 *
 * Each output is a pair of switched resistors, one to the supply rail and one to
 * gnd. The wires are retuned when the digit or power state changes, or when the
 * on-resistance moves by more than 5%.
 */
public class SevenSegmentDecoderComponent extends OrientableComponent implements IComponentGoggleInformation {
	/**
	 * Pins 0-6 are the outputs, 7 and 8 the supply, and 9-12 the inputs; output i follows bit i of
	 * a HEX_SEGMENTS entry.
	 */
	public static final int PIN_OUT_0 = 0;
	public static final int OUTPUTS = 7;
	public static final int PIN_VCC = 7;
	public static final int PIN_GND = 8;
	public static final int PIN_IN_0 = 9;
	public static final int INPUTS = 4;
	public static final int BASE_WIDTH = 7;
	public static final int BASE_HEIGHT = 3;

	/**
	 * Indexed by the 4-bit input value, so indices 0..15 always exist. For example, value 1 gives
	 * 0x06, lighting outputs 1 and 2, and value 8 gives 0x7F, all seven.
	 */
	public static final int[] HEX_SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0x77, 0x7C, 0x39, 0x5E, 0x79, 0x71 };

	private static final float SUPPLY_LOAD_OHMS = 1.0e3f;
	private static final float INPUT_LOAD_OHMS = 1.0e4f;
	/**
	 * Both output wires start at this value, so outputs float until driven.
	 */
	private static final float OFF_OHMS = 1.0e7f;
	/**
	 * An unlit output is held to the inactive rail through this resistance.
	 */
	private static final float HOLD_OHMS = 50.0f;
	// Lower bound for the on-resistance when the supply barely exceeds the
	// activation voltage.
	private static final float MIN_ON_OHMS = 10.0f;
	private static final double MIN_SUPPLY_VOLTAGE = 1.0;
	/**
	 * The power threshold is 0.9 * 1.0 V / 1000 Ω = 0.9 mA through the supply load, i.e. about 0.9
	 * V across it.
	 */
	private static final double SUPPLY_NEEDED_FRACTION = 0.9;
	/**
	 * An input reads 1 once 0.5 V / 10 kΩ = 50 µA flows in its load.
	 */
	private static final double MIN_INPUT_VOLTAGE = 0.5;

	/**
	 * Bits 0-3 hold the decoded value and bit 4 the powered flag, hence the maximum of 31.
	 */
	public static final IntProperty STATE = (IntProperty) new IntProperty(
			"morediodes", "decoder_state", 0, 0, 31
	).hidden().unsafe();

	private final boolean commonAnode;

	public SevenSegmentDecoderComponent(ComponentFootprint footprint, boolean commonAnode) {
		super(footprint);
		this.commonAnode = commonAnode;
	}

	@Override
	protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
		super.addProperties(properties);
		properties.add(LABEL);
		properties.add(STATE);
	}

	@Override
	public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
		var vcc = builder.terminalNode(PIN_VCC);
		var gnd = builder.terminalNode(PIN_GND);
		var supply = builder.connect(SUPPLY_LOAD_OHMS, vcc, gnd);

		var inputs = new ElectricWire[INPUTS];
		for(int i = 0; i < INPUTS; i++) {
			var pin = builder.terminalNode(PIN_IN_0 + i);
			// Common-anode inputs draw from vcc through the pin, while common-cathode inputs run
			// from the pin to gnd; only the current is measured either way.
			inputs[i] = commonAnode ? builder.connect(INPUT_LOAD_OHMS, vcc, pin)
					: builder.connect(INPUT_LOAD_OHMS, pin, gnd);
		}

		var toVcc = new ElectricWire[OUTPUTS];
		var toGnd = new ElectricWire[OUTPUTS];
		for(int i = 0; i < OUTPUTS; i++) {
			var out = builder.terminalNode(PIN_OUT_0 + i);
			// Each output gets one wire to each rail, and driveOutputs lowers one of the two.
			toVcc[i] = builder.connect(OFF_OHMS, vcc, out);
			toGnd[i] = builder.connect(OFF_OHMS, out, gnd);
		}

		placed.customData = new Runtime(supply, inputs, toVcc, toGnd);
	}

	@Override
	public boolean tick(@NotNull PlacedComponent placed) {
		// Returning false on the client means only the server runs the decoder.
		if(placed.isClient())
			return false;
		if(!(placed.customData instanceof Runtime rt))
			return true;

		// Powered once the supply load carries 90% of the current at 1 V.
		boolean powered = rt.supply.current() >= SUPPLY_NEEDED_FRACTION * MIN_SUPPLY_VOLTAGE / SUPPLY_LOAD_OHMS;
		int value = 0;
		if(powered) {
			for(int i = 0; i < INPUTS; i++)
				if(rt.inputs[i].current() >= MIN_INPUT_VOLTAGE / INPUT_LOAD_OHMS)
					value |= 1 << i;
		}
		int segments = powered ? HEX_SEGMENTS[value] : 0;
		driveOutputs(rt, powered, segments);

		// Example: powered with value 10 gives a state of 26.
		int state = value | (powered ? 16 : 0);
		if(state != placed.get(STATE)) {
			placed.set(STATE, state);
			placed.notifyClients(STATE);
		}
		return true;
	}

	/**
	 * Example: a 5 V supply, a 2 V activation voltage and a 20 mA output current give (5 - 2) /
	 * 0.02 = 150 Ω. A supply below the activation voltage gives a negative value, which is raised
	 * to MIN_ON_OHMS.
	 */
	private void driveOutputs(Runtime rt, boolean powered, int segments) {
		float supplyVolts = (float) (rt.supply.current() * SUPPLY_LOAD_OHMS);
		float activation = ConfigFile.SEGMENT_ACTIVATION_VOLTAGE.get().floatValue();
		float amps = (float) (ConfigFile.DECODER_OUTPUT_CURRENT_MA.get() / 1000.0);
		float onOhms = powered ? Math.max(MIN_ON_OHMS, (supplyVolts - activation) / amps) : OFF_OHMS;
		// Only update the wires when the state changed or the on-resistance
		// moved by more than about 5%.
		boolean sameOhms = Math.abs(onOhms - rt.lastOnOhms) <= 0.05f * rt.lastOnOhms;
		// drivenSegments starts at -1, which no mask equals, so the first call always writes the
		// wires.
		if(rt.drivenPowered == powered && rt.drivenSegments == segments && sameOhms)
			return;
		// Without a setter the driven state is left unrecorded, and each Runtime logs the warning
		// once.
		if(!ResistanceAccess.available()) {
			if(!rt.warned) {
				rt.warned = true;
				ResistanceAccess.warnMissing();
			}
			return;
		}
		for(int i = 0; i < OUTPUTS; i++) {
			boolean lit = (segments & (1 << i)) != 0;
			float vcc, gnd;
			// In common-cathode mode, lit outputs are fed from vcc and unlit ones are held to gnd;
			// common-anode swaps the rails.
			if(!powered) {
				vcc = gnd = OFF_OHMS;
			} else if(!commonAnode) {
				vcc = lit ? onOhms : OFF_OHMS;
				gnd = lit ? OFF_OHMS : HOLD_OHMS;
			} else {
				gnd = lit ? onOhms : OFF_OHMS;
				vcc = lit ? OFF_OHMS : HOLD_OHMS;
			}
			ResistanceAccess.set(rt.toVcc[i], vcc);
			ResistanceAccess.set(rt.toGnd[i], gnd);
		}
		rt.drivenPowered = powered;
		rt.drivenSegments = segments;
		rt.lastOnOhms = onOhms;
	}

	/**
	 * Output-resistance updates go through a public setResistance(float) or
	 * setResistance(double) looked up reflectively on ElectricWire and its
	 * superclasses. If none is found, a one-time warning dumps the declared
	 * methods of the hierarchy.
	 */
	private static final class ResistanceAccess {
		/**
		 * Results of the one-time search, shared by every decoder instance.
		 */
		private static Method setter;
		private static boolean floatArg;
		private static boolean searched;

		static boolean available() {
			if(!searched) {
				searched = true;
				// getMethod also finds inherited public methods. The loop stops at the first class
				// that yields a setter, and float is tried before double.
				for(Class<?> c = ElectricWire.class; c != null && setter == null; c = c.getSuperclass()) {
					for(var arg : new Class<?>[]{ float.class, double.class }) {
						try {
							setter = c.getMethod("setResistance", arg);
							floatArg = arg == float.class;
							break;
						} catch(NoSuchMethodException ignored) {
						}
					}
				}
				if(setter != null)
					MoreDiodes.LOGGER.info("Decoder outputs use {}", setter);
			}
			return setter != null;
		}

		/**
		 * Call only after available() has returned true. Invocation failures are logged, not
		 * rethrown.
		 */
		static void set(ElectricWire wire, float ohms) {
			try {
				setter.invoke(wire, floatArg ? (Object) Float.valueOf(ohms) : (Object) Double.valueOf(ohms));
			} catch(ReflectiveOperationException e) {
				MoreDiodes.LOGGER.error("Decoder could not set a resistance: {}", e.toString());
			}
		}

		/**
		 * Logs every declared method of ElectricWire and its superclasses, stopping before Object.
		 */
		static void warnMissing() {
			MoreDiodes.LOGGER.warn("Decoder: ElectricWire has no setResistance(float/double); outputs stay off.");
			for(Class<?> c = ElectricWire.class; c != null && c != Object.class; c = c.getSuperclass()) {
				MoreDiodes.LOGGER.warn("Decoder API dump, class {}:", c.getName());
				for(var m : c.getDeclaredMethods())
					MoreDiodes.LOGGER.warn("   {}", m.toGenericString());
			}
		}
	}

	@Override
	public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip, boolean isPlayerSneaking) {
		int state = placed.get(STATE);
		ComponentLabels.addToTooltip(placed, tooltip);
		ModLang.text(commonAnode ? "item.morediodes.seven_segment_decoder_anode" : "item.morediodes.seven_segment_decoder_cathode").forGoggles(tooltip);
		if((state & 16) == 0)
			ModLang.text("tooltip.morediodes.decoder_unpowered").forGoggles(tooltip);
		else {
			int value = state & 15;
			// Pads the value to four binary digits, so 5 shows as 5 (0101) and 10 as A (1010).
			String bits = String.format("%4s", Integer.toBinaryString(value)).replace(' ', '0');
			ModLang.text("tooltip.morediodes.decoder_input", Integer.toHexString(value).toUpperCase() + " (" + bits + ")").forGoggles(tooltip);
		}
		return true;
	}

	private static final class Runtime {
		final ElectricWire supply;
		final ElectricWire[] inputs, toVcc, toGnd;
		/**
		 * These are the last values written to the wires, which driveOutputs compares against to
		 * skip unchanged updates.
		 */
		boolean drivenPowered;
		int drivenSegments = -1;
		float lastOnOhms = OFF_OHMS;
		boolean warned;

		Runtime(ElectricWire supply, ElectricWire[] inputs, ElectricWire[] toVcc, ElectricWire[] toGnd) {
			this.supply = supply;
			this.inputs = inputs;
			this.toVcc = toVcc;
			this.toGnd = toGnd;
		}
	}
}
