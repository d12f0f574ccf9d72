// Host stand-in (stubs/): the server's world, which holds the loaded recipes.
package net.minecraft.server.level;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final RecipeManager recipes;

    public ServerLevel(RecipeManager recipes) {
        this.recipes = recipes;
    }

    public RecipeManager recipeAccess() {
        return recipes;
    }
}
