// Host stand-in (stubs/): NeoForge's shared properties of a fluid family.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType EMPTY = new FluidType();
}
