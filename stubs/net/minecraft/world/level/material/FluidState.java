// Host stand-in (stubs/): a state of a fluid.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid) {
    public boolean isSource() {
        return fluid.isSource(this);
    }
}
