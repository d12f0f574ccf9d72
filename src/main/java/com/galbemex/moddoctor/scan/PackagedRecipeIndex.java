/*
 * Collects the recipe JSON files packaged under data/<modId>/recipe in a mod's file, reading and
 * parsing each one as it is visited. A file is dropped silently if it is not .json, if its path
 * cannot form a valid identifier, or if it cannot be read or does not parse to a JSON object. The
 * kept documents are sorted by identifier string and stored as an immutable list.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * Snapshot of the recipe JSON files shipped inside a target mod.
 */
public record PackagedRecipeIndex(List<RecipeDocument> recipes) {
    public PackagedRecipeIndex {
        recipes = List.copyOf(recipes);
    }

    public static PackagedRecipeIndex capture(String modId) {
        IModFileInfo fileInfo = ModList.get().getModFileById(modId);
        if (fileInfo == null) {
            return new PackagedRecipeIndex(List.of());
        }

        String recipeRoot = "data/" + modId + "/recipe";
        List<RecipeDocument> documents = new ArrayList<>();
        fileInfo.getFile().getContents().visitContent(recipeRoot, (visitedPath, resource) -> {
            // Visited paths are accepted with backslashes, leading slashes, or relative to the
            // recipe root, and are turned into the full path that readFile and recipeId expect.
            String path = normalizeVisitedPath(recipeRoot, visitedPath);
            if (!path.endsWith(".json")) {
                return;
            }
            Identifier recipeId = recipeId(modId, recipeRoot, path);
            if (recipeId == null) {
                return;
            }
            try {
                byte[] bytes = fileInfo.getFile().getContents().readFile(path);
                if (bytes == null) {
                    return;
                }
                JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    documents.add(new RecipeDocument(recipeId, path, root.getAsJsonObject()));
                }
            } catch (IOException | RuntimeException ignored) {
                // Unreadable or malformed recipe files are skipped.
            }
        });
        // Sorting by id string makes the order independent of the order the files were visited in.
        documents.sort(Comparator.comparing(document -> document.id().toString()));
        return new PackagedRecipeIndex(documents);
    }

    private static String normalizeVisitedPath(String recipeRoot, String visitedPath) {
        String normalized = visitedPath == null ? "" : visitedPath.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        // With mod x, "\data\x\recipe\a.json" and "a.json" both become "data/x/recipe/a.json".
        if (normalized.startsWith(recipeRoot + "/")) {
            return normalized;
        }
        return recipeRoot + "/" + normalized;
    }

    /**
     * Returns null for paths outside the root, for non-JSON names, and for names that do not form
     * a valid identifier.
     */
    private static Identifier recipeId(String modId, String recipeRoot, String path) {
        String prefix = recipeRoot + "/";
        if (!path.startsWith(prefix) || !path.endsWith(".json")) {
            return null;
        }
        // With mod x, data/x/recipe/tools/pick.json yields the path tools/pick and the id
        // x:tools/pick.
        String recipePath = path.substring(prefix.length(), path.length() - ".json".length());
        if (recipePath.isBlank()) {
            return null;
        }
        try {
            // Identifier.parse throws on characters that identifiers do not allow, such as
            // uppercase letters, and such files are then skipped.
            return Identifier.parse(modId + ":" + recipePath);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public int size() {
        return recipes.size();
    }

    public record RecipeDocument(Identifier id, String path, JsonObject root) {
    }
}
