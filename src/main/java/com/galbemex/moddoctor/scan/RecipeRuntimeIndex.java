/*
 * Reads every recipe known to the recipe access of the command source's level and keeps those
 * whose id namespace equals the target mod id; idOf gives the identifier of a single holder.
 */
package com.galbemex.moddoctor.scan;

import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Snapshot of the loaded recipes whose ids belong to the target mod, sorted by id.
 */
public record RecipeRuntimeIndex(List<RecipeHolder<?>> recipes) {
    public RecipeRuntimeIndex {
        recipes = List.copyOf(recipes);
    }

    public static RecipeRuntimeIndex capture(ScanContext context) {
        // The namespace comparison is exact and case-sensitive, so a target id in a different case
        // matches nothing.
        List<RecipeHolder<?>> recipes = context.source().getLevel().recipeAccess().recipeMap().values().stream()
                .filter(holder -> context.targetModId().equals(holder.id().identifier().getNamespace()))
                .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                .toList();
        return new RecipeRuntimeIndex(recipes);
    }

    public int size() {
        return recipes.size();
    }

    public static Identifier idOf(RecipeHolder<?> holder) {
        return holder.id().identifier();
    }
}
