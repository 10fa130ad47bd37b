/*
 * Exposes one item stack as a single-tank fluid handler that swaps between an empty glass bottle
 * and a fluid's own bottle item. The fluid is never stored: each call works it out by matching the
 * stack's item against the bottle items in ModFluids.entries(). Fill and drain move exactly one
 * bottle volume. When executed, they replace the held stack with a new one, which callers read
 * back through getContainer.
 */
package com.teltator.morediodes.fluids;

import com.teltator.morediodes.registry.ModFluids;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.jetbrains.annotations.Nullable;

public class FluidBottleHandler implements IFluidHandlerItem {
	private ItemStack container;

	public FluidBottleHandler(ItemStack container) {
		this.container = container;
	}

	@Nullable
	private FluidEntry fullOf() {
		Item item = container.getItem();
		for (FluidEntry entry : ModFluids.entries()) {
			// Entries registered without a bottle have a null bottle and are skipped.
			if (entry.bottle() != null && entry.bottle().get() == item) return entry;
		}
		return null;
	}

	@Override
	public ItemStack getContainer() {
		return container;
	}

	@Override
	public int getTanks() {
		return 1;
	}

	@Override
	public FluidStack getFluidInTank(int tank) {
		FluidEntry full = fullOf();
		return full == null ? FluidStack.EMPTY : new FluidStack(full.source().get(), full.bottleVolume());
	}

	@Override
	public int getTankCapacity(int tank) {
		FluidEntry full = fullOf();
		// An empty bottle reports the largest bottle volume, so any bottled fluid's volume fits.
		return full != null ? full.bottleVolume() : ModFluids.largestBottleVolume();
	}

	@Override
	public boolean isFluidValid(int tank, FluidStack stack) {
		FluidEntry full = fullOf();
		return full != null ? full.matches(stack.getFluid()) : ModFluids.withBottle(stack.getFluid()) != null;
	}

	@Override
	public int fill(FluidStack resource, FluidAction action) {
		// Only a lone glass bottle is accepted, because filling replaces the container with a
		// one-item stack and would lose the rest of a larger stack.
		if (container.getCount() != 1 || !container.is(Items.GLASS_BOTTLE)) return 0;
		FluidEntry entry = ModFluids.withBottle(resource.getFluid());
		// Filling is all or nothing: offering 200 mB to a 250 mB bottle fills nothing.
		if (entry == null || resource.getAmount() < entry.bottleVolume()) return 0;
		if (action.execute()) container = new ItemStack(entry.bottle().get());
		return entry.bottleVolume();
	}

	@Override
	public FluidStack drain(FluidStack resource, FluidAction action) {
		FluidEntry full = fullOf();
		if (full == null || !full.matches(resource.getFluid())) return FluidStack.EMPTY;
		return drain(resource.getAmount(), action);
	}

	@Override
	public FluidStack drain(int maxDrain, FluidAction action) {
		FluidEntry full = fullOf();
		// Partial drains never happen: asking for 100 mB from a 250 mB bottle returns empty and
		// leaves it full.
		if (container.getCount() != 1 || full == null || maxDrain < full.bottleVolume()) return FluidStack.EMPTY;
		if (action.execute()) container = new ItemStack(Items.GLASS_BOTTLE);
		return new FluidStack(full.source().get(), full.bottleVolume());
	}
}
