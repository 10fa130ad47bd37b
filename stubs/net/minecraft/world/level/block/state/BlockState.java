// Stand-in for Minecraft's BlockState: here only the fluid state a block holds.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.FluidState;

public class BlockState {
    public static final BlockState AIR = new BlockState(FluidState.EMPTY);

    private final FluidState fluidState;

    public BlockState(FluidState fluidState) {
        this.fluidState = fluidState;
    }

    public FluidState getFluidState() {
        return fluidState;
    }
}
