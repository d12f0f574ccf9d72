// Host stand-in (stubs/): the recipes loaded from data/<ns>/recipe/**.json. An ingredient is an item
// id, a #tag, a list, or an {item}/{tag} object; a recipe naming an unregistered item or an unknown
// tag fails to load and is left out.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

/**
 * Reads each recipe file into a record that keeps only its placement info, built from the key,
 * ingredients, ingredient, template, base and addition fields in that order; unlike Minecraft, the
 * recipe type and result are not read.
 */
public final class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager(ResourceManager resources) {
        resources.listResources("recipe").forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                List<Ingredient> ingredients = new ArrayList<>();
                if (root.has("key")) {
                    // A shaped recipe's key gives each symbol once, however often the pattern uses
                    // it, whereas Minecraft places one ingredient per pattern slot.
                    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("key").entrySet()) {
                        ingredients.add(ingredient(entry.getValue()));
                    }
                }
                if (root.has("ingredients")) {
                    for (JsonElement element : root.getAsJsonArray("ingredients")) {
                        ingredients.add(ingredient(element));
                    }
                }
                for (String field : List.of("ingredient", "template", "base", "addition")) {
                    if (root.has(field)) {
                        ingredients.add(ingredient(root.get(field)));
                    }
                }
                ResourceKey<Recipe<?>> key = ResourceKey.create(Identifier.parse("recipe"), id);
                recipes.put(key, new RecipeHolder<>(key, new DataRecipe(PlacementInfo.create(ingredients))));
            } catch (Exception exception) {
                System.err.println("Parsing error loading recipe " + id + ": " + exception.getMessage());
            }
        });
    }

    public Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipeMap() {
        return recipes;
    }

    private static Ingredient ingredient(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return Ingredient.of(reference(element.getAsString()));
        }
        if (element.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement alternative : element.getAsJsonArray()) {
                items.addAll(ingredient(alternative).getValues().values());
            }
            return Ingredient.of(new HolderSet<>(items));
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("item")) {
            return Ingredient.of(reference(object.get("item").getAsString()));
        }
        if (object.has("tag")) {
            return Ingredient.of(reference("#" + object.get("tag").getAsString()));
        }
        return Ingredient.custom();
    }

    private static HolderSet<Item> reference(String raw) {
        if (raw.startsWith("#")) {
            HolderSet<Item> tag = BuiltInRegistries.ITEM.getTag(Identifier.parse(raw.substring(1)));
            if (tag == null) {
                throw new IllegalStateException("Unknown tag " + raw);
            }
            return tag;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(raw));
        if (item == null) {
            throw new IllegalStateException("Unknown item " + raw);
        }
        return new HolderSet<>(List.of(item));
    }

    private record DataRecipe(PlacementInfo placementInfo) implements Recipe<Object> {
    }
}
