// Host stand-in (stubs/): the items one recipe slot accepts; a custom ingredient has no vanilla set.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;

public final class Ingredient {
    private final HolderSet<Item> values;
    private final boolean custom;

    private Ingredient(HolderSet<Item> values, boolean custom) {
        this.values = values;
        this.custom = custom;
    }

    public static Ingredient of(HolderSet<Item> values) {
        return new Ingredient(values, false);
    }

    public static Ingredient custom() {
        return new Ingredient(new HolderSet<>(List.of()), true);
    }

    public boolean isCustom() {
        return custom;
    }

    public HolderSet<Item> getValues() {
        return values;
    }
}
