// Stand-in for Minecraft's FlowingFluid: a source and a flowing form; spreadTo places the given state in the level.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");

    public abstract Fluid getSource();

    public abstract Fluid getFlowing();

    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), 8, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount, falling);
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction,
            FluidState fluidState) {
        // This stub only sets the block, while Minecraft first lets a liquid container take the
        // fluid or breaks the block there.
        level.setBlock(pos, fluidState.createLegacyBlock(), 3);
    }
}
