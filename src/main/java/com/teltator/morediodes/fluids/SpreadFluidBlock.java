package com.teltator.morediodes.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * A fluid block that ignites and hurts entities inside it, scaled from lava's 4 damage
 * and 15 seconds of fire at a temperature of 1000.
 */
public class SpreadFluidBlock extends LiquidBlock {
	/** Lava's temperature, the reference point damage and fire scale from. */
	public static final int LAVA_TEMPERATURE = 1000;
	private static final float LAVA_DAMAGE = 4f;
	private static final float LAVA_FIRE_SECONDS = 15f;

	private final float damage;
	private final float fireSeconds;

	public SpreadFluidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties, int temperature) {
		super(fluid, properties);
		// Both values scale linearly from lava's. A temperature of 500 gives 2 damage and 7.5
		// seconds of fire, and temperatures above 1000 exceed lava.
		this.damage = LAVA_DAMAGE * temperature / LAVA_TEMPERATURE;
		this.fireSeconds = LAVA_FIRE_SECONDS * temperature / LAVA_TEMPERATURE;
	}

	@Override
	public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
		// A temperature of 0 gives no damage and no fire. Effects apply only on the server side.
		if (damage <= 0f || level.isClientSide || entity.fireImmune()) return;
		// The entity has to reach below the fluid's surface.
		if (entity.getBoundingBox().minY >= pos.getY() + state.getFluidState().getHeight(level, pos)) return;
		entity.igniteForSeconds(fireSeconds);
		entity.hurt(level.damageSources().lava(), damage);
	}
}
