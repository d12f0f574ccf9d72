// Host stand-in (stubs/): the game's built-in registries, holding the vanilla empty fluid.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Only FLUID starts with an entry, the vanilla empty fluid; the other registries start empty,
 * unlike the game's, which hold every vanilla entry.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("block");
    public static final Registry<Item> ITEM = new Registry<>("item");
    public static final Registry<Fluid> FLUID = new Registry<>("fluid");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("entity_type");
    public static final Registry<MenuType<?>> MENU = new Registry<>("menu");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>("creative_mode_tab");

    static {
        Registry.register(FLUID, "minecraft:empty", Fluids.EMPTY);
    }

    private BuiltInRegistries() {
    }
}
