// Host stand-in (stubs/): the item data components that the mod reads.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public final class DataComponents {
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("minecraft:item_model");

    private DataComponents() {
    }
}
