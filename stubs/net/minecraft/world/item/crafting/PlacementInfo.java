// Host stand-in (stubs/): the ingredients a recipe book places; NOT_PLACEABLE when there are none.
package net.minecraft.world.item.crafting;

import java.util.List;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());
    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) {
        this.ingredients = List.copyOf(ingredients);
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return ingredients.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(ingredients);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }
}
