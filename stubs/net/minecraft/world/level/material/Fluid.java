// Host stand-in (stubs/): a fluid with its NeoForge FluidType and bucket.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    public abstract FluidType getFluidType();

    public Item getBucket() {
        return Items.AIR;
    }

    public abstract boolean isSource(FluidState state);

    public FluidState defaultFluidState() {
        return new FluidState(this);
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }
}
