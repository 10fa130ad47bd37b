/*
 * On the client, registers for every fluid entry a fluid-type extension. It points the entry's
 * still and flowing textures at "block/<id>_still" and "block/<id>_flow" in the morediodes
 * namespace. Both locations are built before the anonymous class, so each registered extension
 * keeps its own pair.
 */
package com.teltator.morediodes.fluids;

import com.teltator.morediodes.registry.ModFluids;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "morediodes", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModFluidsClient {
	private ModFluidsClient() {
	}

	@SubscribeEvent
	public static void registerFluidExtensions(RegisterClientExtensionsEvent event) {
		for (FluidEntry entry : ModFluids.entries()) {
			ResourceLocation still = ResourceLocation.fromNamespaceAndPath("morediodes",
					"block/" + entry.id() + "_still");
			ResourceLocation flow = ResourceLocation.fromNamespaceAndPath("morediodes",
					"block/" + entry.id() + "_flow");
			event.registerFluidType(new IClientFluidTypeExtensions() {
				@Override
				public ResourceLocation getStillTexture() {
					return still;
				}

				@Override
				public ResourceLocation getFlowingTexture() {
					return flow;
				}
			}, entry.type().get());
		}
	}
}
