// Stand-in for Minecraft's FluidState: a fluid, its amount (1 to 8) and whether it falls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(new Fluid(), 0, false);

    private final Fluid type;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public int getAmount() {
        return amount;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (property != FlowingFluid.FALLING) throw new IllegalArgumentException("No property " + property.getName());
        return (T) Boolean.valueOf(falling);
    }

    /** The fluid's surface height in its block, in blocks. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        // Ignores the block above, unlike Minecraft, which gives 1 under the same fluid; here
        // amount 8 gives about 0.89.
        return amount / 9f;
    }

    public BlockState createLegacyBlock() {
        return new BlockState(this);
    }
}
