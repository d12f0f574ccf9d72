// Host stand-in (stubs/): the vanilla fluids the stand-in holds.
package net.minecraft.world.level.material;

import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override
        public FluidType getFluidType() {
            return FluidType.EMPTY;
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    };

    private Fluids() {
    }
}
