// Host stand-in (stubs/): a fluid family of a source and a flowing member.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getSource();

    public abstract Fluid getFlowing();

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }
}
