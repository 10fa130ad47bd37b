/*
 * A bucket item that does nothing when used if its fluid has no block to place, and otherwise acts
 * as a normal bucket. The flag is fixed when the item is constructed.
 */
package com.teltator.morediodes.fluids;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/** A bucket of fluid whose use does nothing unless the fluid has a block to place. */
public class PlaceholderBucketItem extends BucketItem {
	private final boolean placeable;

	public PlaceholderBucketItem(Fluid fluid, Item.Properties properties, boolean placeable) {
		super(fluid, properties);
		this.placeable = placeable;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Returning pass leaves the held stack unchanged, so no fluid is placed and the bucket is
		// not emptied.
		if (!placeable) return InteractionResultHolder.pass(player.getItemInHand(hand));
		return super.use(level, player, hand);
	}
}
