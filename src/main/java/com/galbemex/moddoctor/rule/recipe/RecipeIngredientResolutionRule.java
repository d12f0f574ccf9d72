/*
 * Reports recipe ingredients that resolve to zero runtime items, mainly empty or missing item
 * tags. evaluate walks each loaded recipe. For placeable recipes it reports empty holder sets
 * among the non-custom PlacementInfo ingredients. For every recipe it then re-reads the active
 * recipe JSON through the server resource manager and checks its tag references against the loaded
 * item tags. Both passes share one key set, so a recipe/tag pair seen in both is reported once. In
 * the JSON pass, plain item references always count as resolved.
 */
package com.galbemex.moddoctor.rule.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.RecipeRuntimeIndex;
import com.galbemex.moddoctor.scan.ScanContext;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Resolves empty vanilla recipe ingredient definitions against runtime registries.
 *
 * <p>Findings list the recipe, the empty tag and the runtime holder set size. Tag sizes always come
 * from Minecraft's loaded item tags.</p>
 */
public final class RecipeIngredientResolutionRule implements ModDoctorRule {
    public static final String ID = "MD-RECIPE-001";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.RECIPE;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.ERROR;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        RecipeRuntimeIndex index = context.recipeRuntimeIndex();
        List<Finding> findings = new ArrayList<>();
        // Keys take the forms "recipe|tag|tagId" and "recipe|runtime-empty|index". The placement
        // pass runs first for each recipe, so its evidence is kept when the JSON pass finds the
        // same tag.
        Set<String> findingKeys = new HashSet<>();

        for (RecipeHolder<?> holder : index.recipes()) {
            Identifier recipeId = RecipeRuntimeIndex.idOf(holder);

            PlacementInfo placementInfo = holder.value().placementInfo();
            // NOT_PLACEABLE recipes bypass the ingredient list and are checked only through their
            // JSON.
            if (placementInfo == PlacementInfo.NOT_PLACEABLE) {
                inspectActiveRecipeJson(context, recipeId, findings, findingKeys);
                continue;
            }

            List<Ingredient> ingredients = placementInfo.ingredients();
            for (int ingredientIndex = 0; ingredientIndex < ingredients.size(); ingredientIndex++) {
                Ingredient ingredient = ingredients.get(ingredientIndex);

                // Custom ingredients do not expose a generic vanilla HolderSet, so they are skipped
                // to avoid false positives.
                if (ingredient.isCustom()) {
                    continue;
                }

                HolderSet<Item> values = ingredient.getValues();
                // Any non-empty holder set counts as satisfied, whether it holds direct items or a
                // tag's members.
                if (values.size() > 0) {
                    continue;
                }

                // An empty set bound to a tag key is deduplicated by recipe and tag. A tag that is
                // empty in several slots of one recipe therefore yields a single finding.
                Optional<TagKey<Item>> tagKey = values.unwrapKey();
                if (tagKey.isPresent()) {
                    Identifier tagId = tagKey.get().location();
                    addTagFinding(findings, findingKeys, recipeId, tagId, "ingredientIndex=" + ingredientIndex + "; runtimeHolderSetSize=0");
                    continue;
                }

                // An empty direct holder set has no tag to name, so it is deduplicated by recipe
                // and slot index instead.
                String key = recipeId + "|runtime-empty|" + ingredientIndex;
                if (findingKeys.add(key)) {
                    findings.add(new Finding(
                            ID,
                            category(),
                            defaultSeverity(),
                            recipeId.toString(),
                            "Recipe contains a vanilla ingredient that resolves to zero runtime items.",
                            "Recipe=" + recipeId + "; ingredientIndex=" + ingredientIndex + "; runtimeHolderSetSize=0; resolvedEntries=0",
                            "Check the ingredient definition used by recipe " + recipeId + "."
                    ));
                }
            }

            // The active recipe JSON is inspected as a secondary witness for empty tags.
            inspectActiveRecipeJson(context, recipeId, findings, findingKeys);
        }

        // The checked count is the size of the runtime recipe index, not the number of ingredients
        // examined.
        return new RuleCheckResult(index.size(), findings);
    }

    /**
     * Maps recipe id "ns:path" to the resource "ns:recipe/path.json", for example "mod:gear"
     * becomes "mod:recipe/gear.json". An invalid id, a missing resource, a read or parse failure,
     * or a non-object root each end the check silently with no finding.
     */
    private static void inspectActiveRecipeJson(ScanContext context, Identifier recipeId, List<Finding> findings, Set<String> findingKeys) {
        Identifier resourceId;
        try {
            resourceId = Identifier.parse(recipeId.getNamespace() + ":recipe/" + recipeId.getPath() + ".json");
        } catch (RuntimeException ignored) {
            return;
        }

        Optional<Resource> resource = context.server().getResourceManager().getResource(resourceId);
        if (resource.isEmpty()) {
            return;
        }

        JsonObject root;
        // try-with-resources closes the reader even when parsing throws.
        try (Reader reader = resource.get().openAsReader()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                return;
            }
            root = parsed.getAsJsonObject();
        } catch (IOException | RuntimeException ignored) {
            return;
        }

        // These are the same fields the packaged-recipe rule walks, and each entry is recorded
        // with a path such as "key.A" for the evidence.
        if (root.has("ingredients") && root.get("ingredients").isJsonArray()) {
            JsonArray ingredients = root.getAsJsonArray("ingredients");
            for (int i = 0; i < ingredients.size(); i++) {
                inspectJsonIngredient(recipeId, "ingredients[" + i + "]", ingredients.get(i), findings, findingKeys);
            }
        }
        if (root.has("ingredient")) {
            inspectJsonIngredient(recipeId, "ingredient", root.get("ingredient"), findings, findingKeys);
        }
        if (root.has("key") && root.get("key").isJsonObject()) {
            JsonObject key = root.getAsJsonObject("key");
            for (String symbol : key.keySet()) {
                inspectJsonIngredient(recipeId, "key." + symbol, key.get(symbol), findings, findingKeys);
            }
        }
        if (root.has("template")) {
            inspectJsonIngredient(recipeId, "template", root.get("template"), findings, findingKeys);
        }
        if (root.has("base")) {
            inspectJsonIngredient(recipeId, "base", root.get("base"), findings, findingKeys);
        }
        if (root.has("addition")) {
            inspectJsonIngredient(recipeId, "addition", root.get("addition"), findings, findingKeys);
        }
    }

    /**
     * Only unresolved results that carry a tag id become findings. The evidence names the JSON
     * resource and the field path.
     */
    private static void inspectJsonIngredient(Identifier recipeId, String ingredientPath, JsonElement element, List<Finding> findings, Set<String> findingKeys) {
        TagResolution resolution = resolveTagIngredient(element);
        if (resolution.state() != ResolutionState.UNRESOLVED || resolution.tagId() == null) {
            return;
        }

        addTagFinding(findings, findingKeys, recipeId, resolution.tagId(), "activeResource=recipe/" + recipeId.getPath() + ".json; ingredientPath=" + ingredientPath + "; runtimeHolderSetSize=0");
    }

    /**
     * Only tags are judged here. Item strings and {"item":…} objects count as resolved without any
     * registry check. An empty array, or any unknown alternative, makes the whole array unknown.
     */
    private static TagResolution resolveTagIngredient(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return TagResolution.unknown();
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String raw = element.getAsString();
            // For example, "#c:gems" is checked as tag c:gems, while "minecraft:stone" is treated
            // as resolved.
            return raw.startsWith("#") ? resolveTag(raw.substring(1)) : TagResolution.resolved();
        }
        if (element.isJsonArray()) {
            JsonArray alternatives = element.getAsJsonArray();
            if (alternatives.size() == 0) {
                return TagResolution.unknown();
            }
            TagResolution firstUnresolved = null;
            for (JsonElement alternative : alternatives) {
                TagResolution candidate = resolveTagIngredient(alternative);
                if (candidate.state() == ResolutionState.RESOLVED) {
                    return candidate;
                }
                if (candidate.state() == ResolutionState.UNKNOWN) {
                    // One opaque alternative makes the whole choice unjudgeable, so the loop stops
                    // at once rather than report a recipe that might be valid.
                    return TagResolution.unknown();
                }
                if (firstUnresolved == null) {
                    firstUnresolved = candidate;
                }
            }
            return firstUnresolved == null ? TagResolution.unknown() : firstUnresolved;
        }
        if (!element.isJsonObject()) {
            return TagResolution.unknown();
        }

        JsonObject object = element.getAsJsonObject();
        // "tag" is tested before "item", so an object that has both keys is judged by its tag.
        if (object.has("tag") && object.get("tag").isJsonPrimitive()) {
            return resolveTag(object.get("tag").getAsString());
        }
        if (object.has("item") && object.get("item").isJsonPrimitive()) {
            return TagResolution.resolved();
        }
        return TagResolution.unknown();
    }

    /**
     * Blank or unparseable text is unknown. A loaded tag with at least one member resolves. An
     * absent tag (-1) or an empty tag (0) is unresolved.
     */
    private static TagResolution resolveTag(String rawTagId) {
        if (rawTagId == null || rawTagId.isBlank()) {
            return TagResolution.unknown();
        }
        Identifier tagId;
        try {
            tagId = Identifier.parse(rawTagId);
        } catch (RuntimeException ignored) {
            return TagResolution.unknown();
        }

        int members = runtimeItemTagSize(tagId);
        return members > 0 ? TagResolution.resolved() : TagResolution.unresolved(tagId);
    }

    /**
     * Returns the member count of the loaded item tag with this id, or -1 if none matches. The
     * one-element array lets the lambda store the result.
     */
    private static int runtimeItemTagSize(Identifier tagId) {
        int[] size = new int[]{-1};
        BuiltInRegistries.ITEM.getTags().forEach(named -> {
            if (tagId.equals(named.key().location())) {
                size[0] = named.size();
            }
        });
        return size[0];
    }

    /**
     * Deduplicates by recipe and tag, so the first caller's evidence wins. extraEvidence is
     * appended after "; " only when it is not blank, e.g. "Recipe=mod:x; runtimeTag=#c:gems;
     * resolvedEntries=0; ingredientIndex=1; runtimeHolderSetSize=0".
     */
    private static void addTagFinding(List<Finding> findings, Set<String> findingKeys, Identifier recipeId, Identifier tagId, String extraEvidence) {
        String key = recipeId + "|tag|" + tagId;
        if (!findingKeys.add(key)) {
            return;
        }
        findings.add(new Finding(
                ID,
                RuleCategory.RECIPE,
                Severity.ERROR,
                recipeId.toString(),
                "Recipe ingredient tag resolves to zero runtime items: #" + tagId,
                "Recipe=" + recipeId + "; runtimeTag=#" + tagId + "; resolvedEntries=0" + (extraEvidence == null || extraEvidence.isBlank() ? "" : "; " + extraEvidence),
                "Add at least one valid item to #" + tagId + " or change/remove that ingredient from recipe " + recipeId + "."
        ));
    }

    /**
     * UNKNOWN suppresses findings for ingredient shapes this rule cannot interpret.
     */
    private enum ResolutionState {
        RESOLVED,
        UNRESOLVED,
        UNKNOWN
    }

    /**
     * tagId is non-null only in results built by unresolved(), and those are the only ones
     * inspectJsonIngredient reports.
     */
    private record TagResolution(ResolutionState state, Identifier tagId) {
        private static TagResolution resolved() {
            return new TagResolution(ResolutionState.RESOLVED, null);
        }

        private static TagResolution unresolved(Identifier tagId) {
            return new TagResolution(ResolutionState.UNRESOLVED, tagId);
        }

        private static TagResolution unknown() {
            return new TagResolution(ResolutionState.UNKNOWN, null);
        }
    }
}
