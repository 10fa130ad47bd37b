package com.teltator.morediodes.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * A fluid that spreads a limited number of blocks from its source, by refusing to spread
 * flowing levels at or below a cut-off level.
 */
public final class SpreadFluid {
	/** Longest allowed spread from a source. */
	public static final int MAX_LENGTH = 7;

	private SpreadFluid() {
	}

	/** Whether a flowing, non-falling state is at or below the cut-off level and so must not be spread. */
	static boolean beyondReach(int lowestLevelCut, FluidState state) {
		// Sources and falling columns always spread, so only horizontal flowing levels are cut
		// off.
		return !state.isSource() && !state.getValue(FlowingFluid.FALLING) && state.getAmount() <= lowestLevelCut;
	}

	public static class Source extends BaseFlowingFluid.Source {
		private final int lowestLevelCut;

		public Source(BaseFlowingFluid.Properties properties, int lengthFromSource) {
			super(properties);
			// The cut is MAX_LENGTH minus the length, assuming the fluid drops one level per
			// block. With length 3 the cut is 4, so amounts 7, 6 and 5 are placed: three blocks.
			// With length 7 the cut is 0 and spread is unlimited.
			this.lowestLevelCut = MAX_LENGTH - lengthFromSource;
		}

		@Override
		protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction,
				FluidState fluidState) {
			// fluidState is the state about to be placed at pos. It is dropped when it falls at or
			// below the cut.
			if (!beyondReach(lowestLevelCut, fluidState)) {
				super.spreadTo(level, pos, blockState, direction, fluidState);
			}
		}
	}

	/**
	 * Same cut as Source. Both need it because spread continues from flowing blocks as well as
	 * from the source.
	 */
	public static class Flowing extends BaseFlowingFluid.Flowing {
		private final int lowestLevelCut;

		public Flowing(BaseFlowingFluid.Properties properties, int lengthFromSource) {
			super(properties);
			this.lowestLevelCut = MAX_LENGTH - lengthFromSource;
		}

		@Override
		protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction,
				FluidState fluidState) {
			if (!beyondReach(lowestLevelCut, fluidState)) {
				super.spreadTo(level, pos, blockState, direction, fluidState);
			}
		}
	}
}
