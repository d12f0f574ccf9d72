// Host stand-in (stubs/): NeoForge's own registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Holds only the empty fluid type, without the water and lava types NeoForge also registers.
 */
public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = new Registry<>("fluid_type");

    static {
        Registry.register(FLUID_TYPES, "minecraft:empty", FluidType.EMPTY);
    }

    private NeoForgeRegistries() {
    }
}
