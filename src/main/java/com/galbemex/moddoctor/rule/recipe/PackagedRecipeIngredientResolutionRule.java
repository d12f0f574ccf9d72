/*
 * Reports the target mod's packaged recipe JSON documents whose direct vanilla ingredients cannot
 * be satisfied, looking only at recipes missing from the loaded runtime recipe set. evaluate
 * gathers the runtime recipe ids, then skips each packaged document that is loaded or carries a
 * "neoforge:conditions" key. For the rest it walks a fixed set of ingredient fields.
 * resolveIngredient sorts each ingredient into resolved, unresolved or unknown. Item ids are
 * checked against the item registry and tag ids against the loaded item tags. Only unresolved
 * ingredients become ERROR findings, so shapes the rule cannot judge never produce one.
 */
package com.galbemex.moddoctor.rule.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.PackagedRecipeIndex;
import com.galbemex.moddoctor.scan.RecipeRuntimeIndex;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Resolves direct vanilla recipe JSON ingredients that are not present in the active runtime recipe set.
 *
 * <p>It stays scoped to direct vanilla ingredient fields of the target mod's packaged recipes and skips
 * recipes carrying NeoForge conditions.</p>
 */
public final class PackagedRecipeIngredientResolutionRule implements ModDoctorRule {
    public static final String ID = "MD-RECIPE-002";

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
        PackagedRecipeIndex packaged = PackagedRecipeIndex.capture(context.targetModId());
        // Holding the runtime ids in a set lets each packaged document be tested against the
        // loaded recipes with a single lookup.
        Set<Identifier> runtimeRecipeIds = new HashSet<>();
        for (RecipeHolder<?> holder : context.recipeRuntimeIndex().recipes()) {
            runtimeRecipeIds.add(RecipeRuntimeIndex.idOf(holder));
        }

        List<Finding> findings = new ArrayList<>();
        for (PackagedRecipeIndex.RecipeDocument document : packaged.recipes()) {
            // Only direct vanilla recipe documents that never appeared in the loaded runtime recipe
            // index and carry no NeoForge conditions are inspected here.
            if (runtimeRecipeIds.contains(document.id())) {
                continue;
            }
            JsonObject root = document.root();
            if (root.has("neoforge:conditions")) {
                continue;
            }
            inspectKnownIngredientFields(document, findings);
        }
        // The first argument is 0 here, not a count of the packaged documents that were inspected.
        return new RuleCheckResult(0, findings);
    }

    /**
     * Checks each element of an "ingredients" array, the "ingredient" value, every symbol under a
     * "key" object, and the "template", "base" and "addition" values. A document can match several
     * of these branches, and each unresolved entry adds its own finding. Path strings such as
     * "ingredients[2]" or "key.A" locate the entry in the evidence.
     */
    private static void inspectKnownIngredientFields(PackagedRecipeIndex.RecipeDocument document, List<Finding> findings) {
        JsonObject root = document.root();

        if (root.has("ingredients") && root.get("ingredients").isJsonArray()) {
            JsonArray ingredients = root.getAsJsonArray("ingredients");
            for (int i = 0; i < ingredients.size(); i++) {
                inspectIngredient(document, "ingredients[" + i + "]", ingredients.get(i), findings);
            }
        }
        // "ingredient" is passed on whatever its JSON type; resolveIngredient treats numbers,
        // booleans and JSON null as unknown.
        if (root.has("ingredient")) {
            inspectIngredient(document, "ingredient", root.get("ingredient"), findings);
        }
        if (root.has("key") && root.get("key").isJsonObject()) {
            JsonObject key = root.getAsJsonObject("key");
            for (String symbol : key.keySet()) {
                inspectIngredient(document, "key." + symbol, key.get(symbol), findings);
            }
        }
        if (root.has("template")) {
            inspectIngredient(document, "template", root.get("template"), findings);
        }
        if (root.has("base")) {
            inspectIngredient(document, "base", root.get("base"), findings);
        }
        if (root.has("addition")) {
            inspectIngredient(document, "addition", root.get("addition"), findings);
        }
    }

    /**
     * Only UNRESOLVED results produce a finding. The message depends on the kind: a tag with an
     * id, an item with an id, or the generic case, which covers blank strings and empty arrays.
     */
    private static void inspectIngredient(PackagedRecipeIndex.RecipeDocument document, String ingredientPath, JsonElement ingredient, List<Finding> findings) {
        Resolution resolution = resolveIngredient(ingredient);
        if (resolution.state() != ResolutionState.UNRESOLVED) {
            return;
        }

        String message;
        String suggested;
        if (resolution.kind() == ReferenceKind.TAG && resolution.identifier() != null) {
            message = "Packaged recipe ingredient tag resolves to zero runtime items: #" + resolution.identifier();
            suggested = "Add at least one valid item to #" + resolution.identifier() + " or change/remove that ingredient from recipe " + document.id() + ".";
        } else if (resolution.kind() == ReferenceKind.ITEM && resolution.identifier() != null) {
            message = "Packaged recipe references an item that is not registered: " + resolution.identifier();
            suggested = "Register " + resolution.identifier() + " or change/remove that ingredient from recipe " + document.id() + ".";
        } else {
            message = "Packaged recipe contains a vanilla ingredient that resolves to zero runtime items.";
            suggested = "Repair the unresolved ingredient in recipe " + document.id() + ".";
        }

        // runtimeRecipeLoaded is always false because evaluate only reaches documents whose id is
        // absent from the loaded recipes. Example: "Resource=…; recipe=mod:x;
        // ingredientPath=key.A; runtimeRecipeLoaded=false; missingItem=mod:y; resolvedEntries=0".
        String evidence = "Resource=" + document.path()
                + "; recipe=" + document.id()
                + "; ingredientPath=" + ingredientPath
                + "; runtimeRecipeLoaded=false"
                + resolution.evidenceSuffix();

        findings.add(new Finding(
                ID,
                RuleCategory.RECIPE,
                Severity.ERROR,
                document.id().toString(),
                message,
                evidence,
                suggested
        ));
    }

    /**
     * Classifies an ingredient recursively. Null becomes unknown and a string goes to
     * resolveString. An array is a set of alternatives. An object is judged by "item" first, then
     * "tag". Anything else is unknown.
     */
    private static Resolution resolveIngredient(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return Resolution.unknown();
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return resolveString(element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray alternatives = element.getAsJsonArray();
            if (alternatives.size() == 0) {
                // An empty array offers no alternative that could match, so it counts as
                // unresolved and carries no identifier.
                return Resolution.unresolvedUnknown("; resolvedEntries=0");
            }
            // Example: ["#a:none", "b:missing"], with both unresolved, reports the tag result for
            // a:none. ["#a:none", {"type":"x"}] yields unknown because the object is opaque.
            Resolution firstUnresolved = null;
            boolean sawUnknown = false;
            for (JsonElement alternative : alternatives) {
                Resolution result = resolveIngredient(alternative);
                if (result.state() == ResolutionState.RESOLVED) {
                    return result;
                }
                if (result.state() == ResolutionState.UNKNOWN) {
                    sawUnknown = true;
                    continue;
                }
                if (firstUnresolved == null) {
                    firstUnresolved = result;
                }
            }
            // An array is a choice. If every alternative is unresolved, the ingredient is broken.
            // If any alternative is opaque, report nothing rather than over-report a potentially
            // valid recipe.
            if (sawUnknown) {
                return Resolution.unknown();
            }
            return firstUnresolved == null ? Resolution.unknown() : firstUnresolved;
        }
        if (!element.isJsonObject()) {
            return Resolution.unknown();
        }

        JsonObject object = element.getAsJsonObject();
        // "item" is tested before "tag", so an object that has both keys is judged by its item
        // alone.
        if (object.has("item") && object.get("item").isJsonPrimitive()) {
            return resolveString(object.get("item").getAsString());
        }
        if (object.has("tag") && object.get("tag").isJsonPrimitive()) {
            // The "#" prefix sends the object form through the same tag branch as the string form
            // "#ns:path".
            return resolveString("#" + object.get("tag").getAsString());
        }

        // Other object shapes (such as custom ingredients) are opaque to this static rule; reporting
        // them as invalid would risk false positives.
        return Resolution.unknown();
    }

    /**
     * A leading '#' marks a tag and anything else is an item. A blank string is unresolved.
     * Unparseable id text returns unknown, so malformed text is never reported as a missing item
     * or tag.
     */
    private static Resolution resolveString(String raw) {
        if (raw == null || raw.isBlank()) {
            return Resolution.unresolvedUnknown("; resolvedEntries=0");
        }
        // raw has at least one character here, so charAt(0) cannot throw.
        boolean tag = raw.charAt(0) == '#';
        String identifierText = tag ? raw.substring(1) : raw;
        Identifier id;
        try {
            id = Identifier.parse(identifierText);
        } catch (RuntimeException ignored) {
            return Resolution.unknown();
        }
        // An item id resolves only when the item registry contains it; otherwise the result is
        // unresolvedItem carrying the parsed id.
        if (!tag) {
            return BuiltInRegistries.ITEM.containsKey(id)
                    ? Resolution.resolved()
                    : Resolution.unresolvedItem(id);
        }
        // runtimeItemTagSize returns -1 when no loaded tag has this id, so a missing tag and an
        // empty tag both become unresolvedTag. Math.max turns -1 into 0, so the evidence reads
        // resolvedEntries=0.
        int members = runtimeItemTagSize(id);
        return members > 0
                ? Resolution.resolved()
                : Resolution.unresolvedTag(id, Math.max(0, members));
    }

    /**
     * Scans every loaded item tag in turn. The one-element array lets the lambda write the result,
     * because captured locals must be effectively final. -1 means no tag matched.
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
     * UNKNOWN marks ingredients this static check cannot judge. They never produce a finding, and
     * one unknown alternative makes a whole array unreportable.
     */
    private enum ResolutionState {
        RESOLVED,
        UNRESOLVED,
        UNKNOWN
    }

    /**
     * Only ITEM and TAG pick a specific message. UNKNOWN is used for resolved, unknown and
     * identifier-less unresolved results.
     */
    private enum ReferenceKind {
        ITEM,
        TAG,
        UNKNOWN
    }

    /**
     * evidenceSuffix is appended as-is to the finding evidence, so each factory either begins it
     * with "; " or leaves it empty.
     */
    private record Resolution(ResolutionState state, ReferenceKind kind, Identifier identifier, String evidenceSuffix) {
        private static Resolution resolved() {
            return new Resolution(ResolutionState.RESOLVED, ReferenceKind.UNKNOWN, null, "");
        }

        private static Resolution unknown() {
            return new Resolution(ResolutionState.UNKNOWN, ReferenceKind.UNKNOWN, null, "");
        }

        private static Resolution unresolvedItem(Identifier id) {
            return new Resolution(ResolutionState.UNRESOLVED, ReferenceKind.ITEM, id, "; missingItem=" + id + "; resolvedEntries=0");
        }

        private static Resolution unresolvedTag(Identifier id, int members) {
            return new Resolution(ResolutionState.UNRESOLVED, ReferenceKind.TAG, id, "; runtimeTag=#" + id + "; resolvedEntries=" + members);
        }

        private static Resolution unresolvedUnknown(String suffix) {
            return new Resolution(ResolutionState.UNRESOLVED, ReferenceKind.UNKNOWN, null, suffix);
        }
    }
}
