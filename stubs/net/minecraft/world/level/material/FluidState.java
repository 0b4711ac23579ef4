// Stand-in for Minecraft's FluidState: the fluid in a block (always empty in the stand-in).
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }
}
