/*
 * Models a three-channel LED whose red, green and blue junctions share one common pin. The common
 * pin sits on the cathode side by default, or on the anode side when commonAnode is set. bake
 * builds one PN-junction wire and one thermal unit per channel and keeps their nodes in a Runtime.
 * Each server tick reads every channel's current, packs the brightness percentages into LEVELS and
 * syncs them to clients, where the client tick smooths them into a Brightness that render draws as
 * a coloured glow. An overheat marks a channel in BURNT, and use lets a sneaking creative player
 * repair it.
 */
package com.teltator.morediodes.components;

import com.google.common.collect.ImmutableCollection;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teltator.morediodes.MoreDiodes;
import com.teltator.morediodes.components.functions.LedPhysics;
import com.teltator.morediodes.components.functions.LedProbe;
import com.teltator.morediodes.components.functions.ModLang;
import com.teltator.morediodes.components.functions.RepairSupport;
import com.teltator.morediodes.registry.ConfigFile;
import com.simibubi.create.foundation.render.RenderTypes;

import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import org.patryk3211.powergrid.circuits.components.properties.Orientation;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

public class RgbDiodeComponent extends OrientableComponent implements IRenderedComponent, IComponentGoggleInformation, IInteractableComponent {
	public static final int WIDTH = 3;
	public static final int HEIGHT = 3;
	public static final int CHANNELS = 3;

	/**
	 * Channel pins are consecutive, so channel ch uses pin PIN_R + ch, while PIN_COM is shared by
	 * all three channels.
	 */
	public static final int PIN_R = 0;
	public static final int PIN_G = 1;
	public static final int PIN_B = 2;
	public static final int PIN_COM = 3;

	/**
	 * Currents below this fraction of the rated current count as dark; with a 20 mA rating that is
	 * 0.1 mA.
	 */
	private static final double MIN_GLOW_FRACTION = 0.005;
	/**
	 * A channel also counts as dark when its anode-to-cathode voltage falls more than this below
	 * its forward voltage, e.g. under 1.4 V for a 2.0 V channel.
	 */
	private static final double VOLTAGE_GUARD = 0.6;

	/**
	 * Each channel's level takes a 7-bit field (mask 127), which holds the 0..100 percent range.
	 */
	private static final int LEVEL_BITS = 7;
	private static final int LEVEL_MASK = (1 << LEVEL_BITS) - 1;

	/**
	 * BURNT is a bitmask with bit ch set once channel ch has burnt out, so 7 means all three.
	 */
	private static final int ALL_BURNT = 7;

	/**
	 * Red sits in bits 0-6, green in bits 7-13 and blue in bits 14-20; the upper bound 2097151 is
	 * all three fields full.
	 */
	public static final IntProperty LEVELS = (IntProperty) new IntProperty("morediodes", "rgb_levels", 0, 0, (LEVEL_MASK << (LEVEL_BITS * 2)) | (LEVEL_MASK << LEVEL_BITS) | LEVEL_MASK).hidden().unsafe();
	public static final IntProperty BURNT = (IntProperty) new IntProperty("morediodes", "rgb_burnt", 0, 0, ALL_BURNT).hidden().unsafe();

	/**
	 * Selects which side of every junction PIN_COM connects to; the channel pins take the other
	 * side.
	 */
	private final boolean commonAnode;

	public RgbDiodeComponent(ComponentFootprint footprint) {
		this(footprint, false);
	}
	public RgbDiodeComponent(ComponentFootprint footprint, boolean commonAnode) {
		super(footprint);
		this.commonAnode = commonAnode;
	}

	/**
	 * Any index other than 0 or 1 reads the blue setting.
	 */
	private static double forwardVoltage(int channel) {
		return switch(channel) {
			case 0 -> ConfigFile.RGB_RED_VOLTAGE.get();
			case 1 -> ConfigFile.RGB_GREEN_VOLTAGE.get();
			default -> ConfigFile.RGB_BLUE_VOLTAGE.get();
		};
	}

	@Override
	protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
		super.addProperties(properties);
		properties.add(LABEL);
		properties.add(LEVELS);
		properties.add(BURNT);
	}

	/**
	 * Burnt channels still get a thermal unit but no junction wire, so they carry no current here
	 * until a repair rebuilds the component. Each overheat callback captures its own channel bit,
	 * so a unit only burns its own channel.
	 */
	@Override
	public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
		var com = builder.terminalNode(PIN_COM);
		FloatingNode[] anodes = new FloatingNode[CHANNELS];
		FloatingNode[] cathodes = new FloatingNode[CHANNELS];

		double ratedCurrent = ConfigFile.RGB_DIODE_CURRENT_MA.get() / 1000.0;
		double configuredMax = ConfigFile.RGB_DIODE_VOLTAGE.get();
		int burnt = placed.get(BURNT);
		var leds = new PNJunctionWire[CHANNELS];
		var saturation = new double[CHANNELS];
		var forward = new double[CHANNELS];

		for(int ch = 0; ch < CHANNELS; ch++) {
			final int channel = ch;
			var pin = builder.terminalNode(PIN_R + ch);
			anodes[ch] = commonAnode ? com : pin;
			cathodes[ch] = commonAnode ? pin : com;

			// Saturation and burnout reference are taken at the channel's forward voltage.
			forward[ch] = forwardVoltage(ch);
			// The burn reference never drops below the channel's forward voltage, even when the
			// configured maximum is lower.
			double maxVoltage = Math.max(configuredMax, forward[ch]);
			saturation[ch] = LedPhysics.saturationCurrent(forward[ch], ratedCurrent);
			float burnPower = LedPhysics.burnPower(forward[ch], ratedCurrent, maxVoltage);

			var thermal = LedPhysics.burnAt(thermals.builder(), burnPower)
			    .withOverheatCallback(() -> burn(placed, 1 << channel));
			if((burnt & (1 << ch)) == 0) {
				var led = new PNJunctionWire(saturation[ch], LedPhysics.SERIES_R, LedPhysics.TEMP_C, LedPhysics.IDEALITY,
						LedPhysics.BREAKDOWN_V, LedPhysics.BREAKDOWN_IS,
						anodes[ch], cathodes[ch]);
				builder.add(led);
				leds[ch] = led;
				thermal.addHeatSource(led);
			}
		}

		LedPhysics.addSentinelUnit(thermals);
		// Runtime holds what serverTick reads; leds has null entries for burnt channels.
		placed.customData = new Runtime(leds, anodes, cathodes, forward, ratedCurrent, new LedProbe(leds, saturation, false));
	}

	/**
	 * Both sides tick: the server computes the levels and the client animates them. Returning true
	 * keeps ticking.
	 */
	@Override
	public boolean tick(@NotNull PlacedComponent placed) {
		placed.onClientWorld(() -> world -> clientTick(placed));
		placed.onServerWorld(() -> world -> serverTick(placed));
		return true;
	}

	private void serverTick(PlacedComponent placed) {
		if(!(placed.customData instanceof Runtime rt)) {
			return;
		}

		int burnt = placed.get(BURNT);
		int packed = 0;
		for(int ch = 0; ch < CHANNELS; ch++) {
			double current = rt.probe.current(ch);
			// A channel contributes 0 when it is burnt, has no wire, has a cathode outside any
			// network, or carries less than the glow threshold.
			if((burnt & (1 << ch)) != 0 || rt.leds[ch] == null || rt.cathodes[ch].getNetwork() == null ||
					current < MIN_GLOW_FRACTION * rt.ratedCurrent)
				continue;
			double v = rt.anodes[ch].getVoltage() - rt.cathodes[ch].getVoltage();
			if(v < rt.forward[ch] - VOLTAGE_GUARD)
				continue;
			// Example: 15 mA at a 20 mA rating gives x = 0.75, stored as 75. Red 50 with green 100
			// packs to 50 | 100 << 7 = 12850.
			double x = Mth.clamp(current / rt.ratedCurrent, 0.0, 1.0);
			// Levels are stored as percent, 7 bits per channel.
			packed |= (int) Math.round(x * 100.0) << (ch * LEVEL_BITS);
		}
		// Clients are notified only when the packed value changes, not on every tick.
		if(packed != placed.get(LEVELS)) {
			placed.set(LEVELS, packed);
			placed.notifyClients(LEVELS);
		}
	}

	/**
	 * Runs on the server only. It returns early when every bit in mask is already burnt, so
	 * repeated overheat callbacks send no duplicate updates. It also zeroes the burnt channels'
	 * level fields so they go dark at once instead of waiting for the next server tick; for
	 * example, mask 2 (green) clears bits 7-13.
	 */
	private static void burn(@NotNull PlacedComponent placed, int mask) {
		if(placed.isClient()) return;
		int burnt = placed.get(BURNT);
		if((burnt | mask) == burnt) return;
		burnt |= mask;
		placed.set(BURNT, burnt);
		placed.notifyClients(BURNT);

		int levels = placed.get(LEVELS);
		for(int ch = 0; ch < CHANNELS; ch++)
			if((mask & (1 << ch)) != 0)
				levels &= ~(LEVEL_MASK << (ch * LEVEL_BITS));
		placed.set(LEVELS, levels);
		placed.notifyClients(LEVELS);
	}

	/**
	 * prev keeps the previous tick's brightness so render can interpolate between it and current.
	 */
	private static final class Brightness {
		final float[] prev = new float[CHANNELS];
		final float[] current = new float[CHANNELS];
	}

	/**
	 * On the client, customData holds a Brightness created on the first tick; on the server, bake
	 * stores a Runtime there instead.
	 */
	private void clientTick(PlacedComponent placed) {
		Brightness data;
		if(placed.customData instanceof Brightness b) {
			data = b;
		} else {
			data = new Brightness();
			placed.customData = data;
		}

		int levels = placed.get(LEVELS);
		for(int ch = 0; ch < CHANNELS; ch++) {
			float target = ((levels >> (ch * LEVEL_BITS)) & LEVEL_MASK) / 100.0f;
			data.prev[ch] = data.current[ch];
			// Each tick closes half the gap to the target and snaps once within 1 percent. Going
			// from 0 to 1.0 runs 0.5, 0.75, and so on, then snaps after 7 ticks, when the gap is
			// 0.0078.
			data.current[ch] += (target - data.current[ch]) * 0.5f;
			if(Math.abs(target - data.current[ch]) < 1.0f / 100.0f)
				data.current[ch] = target;
		}
	}

	@Override
	public void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms, MultiBufferSource bufferSource, int light, int overlay) {
		if(!(placed.customData instanceof Brightness data)) return;

		float r = Mth.lerp(partialTicks, data.prev[0], data.current[0]);
		float g = Mth.lerp(partialTicks, data.prev[1], data.current[1]);
		float b = Mth.lerp(partialTicks, data.prev[2], data.current[2]);
		float peak = Math.max(r, Math.max(g, b));
		// Below this peak nothing is drawn, which also keeps the divisions below away from zero.
		if(peak < 0.004f)
			return;

		// Colour is normalised so the brightest channel reaches 255, while alpha carries the
		// brightness. For example, r=0.5, g=0.25, b=0 gives colour (255, 127, 0) with alpha 127.
		int cr = Mth.clamp((int) (255 * r / peak), 0, 255);
		int cg = Mth.clamp((int) (255 * g / peak), 0, 255);
		int cb = Mth.clamp((int) (255 * b / peak), 0, 255);
		int alpha = Mth.clamp((int) (255 * peak), 0, 255);

		float center = 0.09375f;

		Orientation orientation = placed.get(OrientableComponent.ORIENTATION);
		// The glow is drawn full-bright with additive blending and turned a quarter turn per
		// orientation ordinal about the point (center, center, center).
		CachedBuffers.partial(MoreDiodes.RGB_GLOW, be.getBlockState())
				.disableDiffuse().color(cr, cg, cb, alpha).light(LightTexture.FULL_BRIGHT)
				.translate(center, center, center).rotateYDegrees(orientation.ordinal() * 90).translateBack(center, center, center)
				.renderInto(ms, bufferSource.getBuffer(RenderTypes.additive()));
	}

	@Override
	public boolean rotate(@NotNull PlacedComponent placed, boolean counterClockwise) {
		boolean rotated = super.rotate(placed, counterClockwise);
		if(rotated) {
			// A successful rotation clears the stored levels; burn damage stays until repaired.
			placed.set(LEVELS, 0);
		}
		return rotated;
	}

	@Override
	public VoxelShape getShape(@NotNull PlacedComponent placed) {
		return IInteractableComponent.extrudedFootprint(placed, 3 / 16.0f);
	}

	@Override
	public InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player) {
		// An intact component passes the click on. The client only acknowledges the click, and the
		// server decides the outcome: non-creative players get a status message, and creative
		// players who are not sneaking get a repair hint.
		int burnt = placed.get(BURNT);
		if(burnt == 0) return InteractionResult.PASS;
		if(player.level().isClientSide)
			return InteractionResult.SUCCESS;
		int count = Integer.bitCount(burnt);
		if(!player.isCreative()) {
			player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt", count, CHANNELS).withStyle(ChatFormatting.RED), true);
			return InteractionResult.SUCCESS;
		}
		if(!player.isShiftKeyDown()) {
			player.displayClientMessage(ModLang.component("message.morediodes.diodes_burnt_repair", count, CHANNELS).withStyle(ChatFormatting.RED), true);
			return InteractionResult.SUCCESS;
		}

		// RepairSupport receives a per-channel burnt test, and the callback resets both BURNT and
		// LEVELS.
		RepairSupport.rebuild(be, placed, CHANNELS,
			i -> (burnt & (1 << i)) != 0,
			() -> {
				placed.set(BURNT, 0);
				placed.set(LEVELS, 0);
			});
		// The message key is chosen for one repaired channel versus several.
		player.displayClientMessage(ModLang.component(count == 1 ? "message.morediodes.diode_repaired" : "message.morediodes.diodes_repaired", count).withStyle(ChatFormatting.GREEN), true);
		return InteractionResult.SUCCESS;
	}

	@Override
	public boolean addToGoggleTooltip(@NotNull PlacedComponent placed, @NotNull List<Component> tooltip, boolean isPlayerSneaking) {
		int damaged = Integer.bitCount(placed.get(BURNT));
		int levels = placed.get(LEVELS);
		ComponentLabels.addToTooltip(placed, tooltip);
		ModLang.text(commonAnode ? "item.morediodes.diode_rgb_anode" : "item.morediodes.diode_rgb").forGoggles(tooltip);
		// The fields are read back in red, green, blue order as percentages.
		ModLang.text("tooltip.morediodes.rgb_levels", levels & LEVEL_MASK, (levels >> LEVEL_BITS) & LEVEL_MASK, (levels >> (LEVEL_BITS * 2)) & LEVEL_MASK).forGoggles(tooltip);
		ModLang.text("tooltip.morediodes.damaged_diodes", damaged, CHANNELS).style(damaged == 0 ? ChatFormatting.GREEN : ChatFormatting.RED).forGoggles(tooltip);
		if(damaged != 0 && ModLang.localPlayerIsCreative())
			ModLang.text("tooltip.morediodes.repair").style(ChatFormatting.DARK_GRAY).forGoggles(tooltip);
		return true;
	}

	/**
	 * Server-side result of bake; every array is indexed by channel.
	 */
	private record Runtime(PNJunctionWire[] leds, FloatingNode[] anodes, FloatingNode[] cathodes, double[] forward, double ratedCurrent, LedProbe probe) {}
}
