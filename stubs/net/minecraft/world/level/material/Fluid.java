// Stand-in for Minecraft's Fluid: a fluid is the same only as itself.
package net.minecraft.world.level.material;

public class Fluid {
    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }

    public boolean isSource(FluidState state) {
        return false;
    }
}
