package com.galbemex.moddoctor.scan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/**
 * A point-in-time view of the fluid types a target mod has registered, sorted by registry id.
 */
public record FluidRuntimeIndex(List<FluidRuntimeIndex.Entry> fluids) {

    public FluidRuntimeIndex {
        // Unmodifiable copy; null entries are rejected.
        fluids = List.copyOf(fluids);
    }

    public static FluidRuntimeIndex capture(String modId) {
        List<Entry> entries = new ArrayList<>();
        BuiltInRegistries.FLUID.keySet().stream()
                .filter(id -> modId.equals(id.getNamespace()))
                .sorted(Comparator.comparing(Identifier::toString))
                .forEach(id -> {
                    Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
                    // Ids whose lookup yields null are left out rather than stored with a null
                    // fluid.
                    if (fluid != null) {
                        entries.add(new Entry(id, fluid));
                    }
                });
        return new FluidRuntimeIndex(entries);
    }

    public int size() {
        return fluids.size();
    }

    /** The registry id of a fluid, or null when the fluid is null. */
    public static Identifier idOf(Fluid fluid) {
        return fluid == null ? null : BuiltInRegistries.FLUID.getKey(fluid);
    }

    /** One registered fluid, paired with its registry id. */
    public record Entry(Identifier id, Fluid fluid) {
    }
}
