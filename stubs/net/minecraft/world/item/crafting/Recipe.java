// Host stand-in (stubs/): a loaded recipe.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
    PlacementInfo placementInfo();
}
