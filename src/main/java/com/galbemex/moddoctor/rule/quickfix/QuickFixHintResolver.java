/*
 * Turns a finding into an optional quick-fix hint made of a kind label, an action sentence, a
 * target and an example. resolve picks a handler by the finding's rule ID. Each handler supplies
 * fixed advice and pulls its target and example out of the finding's text fields with regular
 * expressions, trying the fields in an order suited to that rule. The lookups return an empty
 * string rather than null when nothing matches, so several handlers fall back to the subject ID
 * for the target. The class holds only static patterns and keeps no per-call state.
 */
package com.galbemex.moddoctor.rule.quickfix;

import com.galbemex.moddoctor.rule.Finding;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuickFixHintResolver {
    /**
     * Only the namespace segment must be lowercase; later segments allow uppercase, so a wrongly
     * cased filename still shows up as a target. The extension is optional. Example:
     * "assets/mymod/models/item/gear.json". A match stops at a space, quote or semicolon, and
     * does not end on the full stop of a sentence.
     */
    private static final Pattern RESOURCE_PATH = Pattern.compile("(?:assets|data)/[a-z0-9_.-]+/[A-Za-z0-9_./-]*[A-Za-z0-9_/-](?:\\.(?:json|png))?");
    /**
     * Matches keys such as item.mymod.gear: a fixed kind prefix, a lowercase namespace segment,
     * then a remainder that may hold uppercase letters and more dots.
     */
    private static final Pattern TRANSLATION_KEY = Pattern.compile("(?:block|item|entity|fluid|menu|container)\\.[a-z0-9_.-]+\\.[A-Za-z0-9_.-]+");
    /**
     * A lowercase namespace:path identifier. Quotes, spaces and semicolons fall outside both
     * classes, so mymod:gear is taken cleanly out of name='mymod:gear'.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    /**
     * The capture group holds only the name, but firstMatch returns the whole match, so tag()
     * strips the Registry= prefix itself.
     */
    private static final Pattern REGISTRY_NAME = Pattern.compile("Registry=([a-z0-9_.-]+)");

    private QuickFixHintResolver() {
    }

    /**
     * Precondition: ruleId must be non-null, because a switch on a null String throws
     * NullPointerException. Every handler passes a non-blank action, so each of the 25 listed IDs
     * always yields a present hint.
     */
    public static Optional<QuickFixHint> resolve(Finding finding) {
        return switch (finding.ruleId()) {
            case "MD-ASSET-001" -> assetJson(finding);
            case "MD-ASSET-002" -> missingModel(finding);
            case "MD-ASSET-003" -> missingTexture(finding);
            case "MD-ASSET-004" -> missingClientItem(finding);
            case "MD-ASSET-005" -> missingBlockstate(finding);
            case "MD-LANG-001" -> languageFile(finding);
            case "MD-LANG-002" -> translationKey(finding);
            case "MD-LOOT-001" -> missingLootTable(finding);
            case "MD-LOOT-002" -> malformedLootTable(finding);
            case "MD-LOOT-003" -> lootItemReference(finding);
            case "MD-RECIPE-001" -> recipeIngredient(finding);
            case "MD-RECIPE-002" -> packagedRecipeIngredient(finding);
            case "MD-TAG-001" -> tag(finding);
            case "MD-REGISTRY-001" -> registryRelationship(finding);
            case "MD-FLUID-001" -> fluidTypeContract(finding);
            case "MD-FLUID-002" -> fluidFamily(finding);
            case "MD-FLUID-003" -> fluidBucket(finding);
            case "MD-FLUID-004" -> fluidTypeRegistration(finding);
            case "MD-MENU-001" -> missingMenuScreen(finding);
            case "MD-MENU-002" -> menuLookupFailure(finding);
            case "MD-ENTITY-001" -> missingEntityRenderer(finding);
            case "MD-ENTITY-002" -> entityLookupFailure(finding);
            case "MD-DATAGEN-001" -> datagenMissingRuntime(finding);
            case "MD-DATAGEN-002" -> datagenDifference(finding);
            case "MD-DATAGEN-003" -> datagenReadFailure(finding);
            // Unknown rule IDs get no hint rather than a generic one.
            default -> Optional.empty();
        };
    }

    private static Optional<QuickFixHint> assetJson(Finding finding) {
        // Asset handlers try the suggested target, then the evidence, then the subject ID. The
        // first field holding a resource path wins, and the target is an empty string when none
        // does.
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence(), finding.subjectId());
        return hint("RESOURCE_JSON",
            "Open the reported JSON and fix the first syntax/resource-id error, then reload resources and rescan.",
            target,
            "Resource IDs must use namespace:path and valid lowercase path characters.");
    }

    private static Optional<QuickFixHint> missingModel(Finding finding) {
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence(), finding.subjectId());
        return hint("RESOURCE_MODEL",
            "Create the missing model JSON at the reported target, or change the source model/parent reference to an existing model.",
            target,
            "After fixing it, reload client resources before rescanning.");
    }

    private static Optional<QuickFixHint> missingTexture(Finding finding) {
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence(), finding.subjectId());
        return hint("RESOURCE_TEXTURE",
            "Place the intended PNG at the exact target path, or point the model texture slot at a texture that already exists.",
            target,
            "Check namespace, folder and filename case as well as the model's texture slot value.");
    }

    private static Optional<QuickFixHint> missingClientItem(Finding finding) {
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence(), finding.subjectId());
        return hint("CLIENT_ITEM_DEFINITION",
            "Add the packaged client item definition for this item, unless a deliberate programmatic client-model provider supplies it.",
            target,
            "If it is programmatic, keep the rule enabled only where packaged definitions are actually expected.");
    }

    private static Optional<QuickFixHint> missingBlockstate(Finding finding) {
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence(), finding.subjectId());
        return hint("BLOCKSTATE_DEFINITION",
            "Generate or add the missing blockstate JSON and make its variants/multipart entries point to existing models.",
            target,
            "If rendering is intentionally provided another way, suppress this rule for that case instead of adding a fake file.");
    }

    private static Optional<QuickFixHint> languageFile(Finding finding) {
        // Only the suggested target and evidence are searched. The example {} is the smallest
        // valid language file: an empty JSON object.
        String target = firstResourcePath(finding.suggestedTarget(), finding.evidence());
        return hint("TRANSLATION_FILE",
            "Create or repair the English language file as a readable JSON object, then reload resources.",
            target,
            "{}");
    }

    private static Optional<QuickFixHint> translationKey(Finding finding) {
        String key = firstMatch(TRANSLATION_KEY, finding.message(), finding.evidence(), finding.suggestedTarget());
        // Evidence comes before suggested target here, the reverse of the asset handlers.
        String target = firstResourcePath(finding.evidence(), finding.suggestedTarget());
        String example = key.isBlank() ? "" : "\"" + key + "\": \"TODO\"";
        return hint("TRANSLATION_KEY",
            "Add the exact missing key with a non-empty value, or keep the key absent only if the object intentionally supplies a usable runtime display Component.",
            target,
            example);
    }

    private static Optional<QuickFixHint> missingLootTable(Finding finding) {
        // Only evidence and suggested target are searched, and the target stays empty rather than
        // falling back to the subject ID; malformedLootTable adds the subject ID as a third
        // source.
        String target = firstResourcePath(finding.evidence(), finding.suggestedTarget());
        return hint("BLOCK_LOOT_TABLE",
            "If the block should drop normally, generate/add its block loot table at the target path. If it must never use a block loot table, explicitly use the no-loot-table design instead.",
            target,
            "Rescan after the resource reload to confirm the packaged path is visible.");
    }

    private static Optional<QuickFixHint> malformedLootTable(Finding finding) {
        String target = firstResourcePath(finding.evidence(), finding.suggestedTarget(), finding.subjectId());
        return hint("LOOT_JSON",
            "Open the target loot table, repair malformed JSON/object structure, then let Minecraft reload the datapack before rescanning.",
            target,
            "Keep the root as a JSON object and validate all resource identifiers.");
    }

    private static Optional<QuickFixHint> lootItemReference(Finding finding) {
        String target = firstResourcePath(finding.evidence(), finding.suggestedTarget());
        // Two evidence formats are tried in order. "missing item=mymod:gear" yields mymod:gear;
        // failing that, "item entry name='mymod:gear'" also yields mymod:gear, because the closing
        // quote ends the match.
        String itemId = firstIdentifierAfter(finding.evidence(), "missing item=");
        if (itemId.isBlank()) {
            itemId = firstIdentifierAfter(finding.evidence(), "item entry name='");
        }

        String example = itemId.isBlank() ? "" : "Referenced item: " + itemId;
        return hint("LOOT_ITEM_REFERENCE",
            "Either register the referenced item before datapack loading, or replace/remove that minecraft:item entry in the loot table.",
            target,
            example);
    }

    private static Optional<QuickFixHint> recipeIngredient(Finding finding) {
        // The target is the subject ID, not a resource path, and whether a tag is found picks the
        // action text. Example: runtimeTag=#mymod:gears gives the tag-specific action and the
        // example "Populate or replace #mymod:gears".
        String tagId = firstIdentifierAfter(finding.evidence(), "runtimeTag=#");
        String example = tagId.isBlank() ? "" : "Populate or replace #" + tagId;
        return hint("RECIPE_INGREDIENT",
            tagId.isBlank()
                ? "Replace the unresolved ingredient with an existing item/tag, or fix the backing registration so at least one runtime item resolves."
                : "Populate the referenced tag with at least one valid item, or change this recipe ingredient to an item/tag that already resolves.",
            finding.subjectId(),
            example);
    }

    private static Optional<QuickFixHint> packagedRecipeIngredient(Finding finding) {
        String tagId = firstIdentifierAfter(finding.evidence(), "runtimeTag=#");
        String itemId = firstIdentifierAfter(finding.evidence(), "missingItem=");
        // A tag ingredient wins over a missing item when both markers appear; with neither, the
        // example is empty.
        String example = !tagId.isBlank()
            ? "Broken ingredient: #" + tagId
            : itemId.isBlank() ? "" : "Broken ingredient: " + itemId;
        String target = firstResourcePath(finding.evidence(), finding.suggestedTarget());
        // Falls back to the subject ID when no resource path is found in evidence or suggested
        // target.
        return hint("PACKAGED_RECIPE_INGREDIENT",
            "Edit the packaged recipe so every normal item/tag ingredient resolves, then reload datapacks and confirm the recipe enters the runtime RecipeManager.",
            target.isBlank() ? finding.subjectId() : target,
            example);
    }

    private static Optional<QuickFixHint> tag(Finding finding) {
        // Example: evidence "Registry=item; tag=#mymod:gears" gives registry item, tag ID
        // mymod:gears and the target data/mymod/tags/item/gears.json.
        String registry = firstMatch(REGISTRY_NAME, finding.evidence());
        if (!registry.isBlank()) {
            registry = registry.substring("Registry=".length());
        }

        String tagId = firstIdentifierAfter(finding.evidence(), "tag=#");
        // When either part is missing this is empty, and the subject ID becomes the target
        // instead.
        String target = tagResourcePath(registry, tagId);
        return hint("TAG",
            "If the tag is supposed to contain entries, add valid members/nested tags to its datapack definition. If it is intentionally empty, leave it empty; this standalone finding is informational only.",
            target.isBlank() ? finding.subjectId() : target,
            tagId.isBlank() ? "" : "Tag: #" + tagId);
    }

    private static Optional<QuickFixHint> registryRelationship(Finding finding) {
        // The registration, fluid, menu and entity handlers use fixed text and take the subject ID
        // as target without parsing anything.
        return hint("REGISTRATION",
            "Align the BlockItem registration and Block#asItem() relationship so the same-id item represents the intended block, or remove the accidental same-id pairing.",
            finding.subjectId(),
            "Check the block/item DeferredRegister suppliers and registration order.");
    }

    private static Optional<QuickFixHint> fluidTypeContract(Finding finding) {
        return hint("FLUID_TYPE_CONTRACT",
            "Make getFluidType() return one valid FluidType instance for this fluid family; do not return null or construct an unrelated ad-hoc value during lookup.",
            finding.subjectId(),
            "Source and flowing variants should resolve the same intended FluidType.");
    }

    private static Optional<QuickFixHint> fluidFamily(Finding finding) {
        return hint("FLUID_FAMILY",
            "Fix getSource()/getFlowing() suppliers so both registered family members resolve consistently and share the intended FluidType.",
            finding.subjectId(),
            "Verify the source reports source-state semantics and the flowing variant does not masquerade as the source.");
    }

    private static Optional<QuickFixHint> fluidBucket(Finding finding) {
        return hint("FLUID_BUCKET",
            "For a bucketless fluid return Items.AIR. Otherwise return a registered filled BucketItem whose contained fluid belongs to this source/flowing family.",
            finding.subjectId(),
            "Avoid returning null from Fluid#getBucket().");
    }

    private static Optional<QuickFixHint> fluidTypeRegistration(Finding finding) {
        return hint("FLUID_TYPE_REGISTRATION",
            "Register the FluidType in NeoForge's FLUID_TYPES registry before fluids reference it, then reuse that registered instance from the family.",
            finding.subjectId(),
            "Do not expose an unregistered FluidType object from getFluidType().");
    }

    private static Optional<QuickFixHint> missingMenuScreen(Finding finding) {
        return hint("MENU_SCREEN_REGISTRATION",
            "Add a client RegisterMenuScreensEvent registration that maps this MenuType to its Screen constructor. If opening is intentionally custom/nonstandard, suppress this rule for that menu instead.",
            finding.subjectId(),
            "Register the MenuType -> Screen factory on the client side.");
    }

    private static Optional<QuickFixHint> menuLookupFailure(Finding finding) {
        return hint("MENU_SCREEN_LOOKUP",
            "Verify the MenuType exists on the client and that the menu-screen registration event actually runs after the menu registration is available.",
            finding.subjectId(),
            "Check side gating and registration timing before changing the screen class itself.");
    }

    private static Optional<QuickFixHint> missingEntityRenderer(Finding finding) {
        return hint("ENTITY_RENDERER_REGISTRATION",
            "Register a client renderer for this EntityType during EntityRenderersEvent.RegisterRenderers. If the entity is intentionally non-rendered/server-only, suppress this rule for it.",
            finding.subjectId(),
            "Map the EntityType to the intended EntityRenderer provider on the client.");
    }

    private static Optional<QuickFixHint> entityLookupFailure(Finding finding) {
        return hint("ENTITY_RENDERER_LOOKUP",
            "Verify the EntityType registration is consistent on both logical sides and that the client renderer event can resolve the same registry entry.",
            finding.subjectId(),
            "Check client-only class gating and registration order before changing renderer logic.");
    }

    private static Optional<QuickFixHint> datagenMissingRuntime(Finding finding) {
        // Datagen handlers search the subject ID first, then the evidence, then the suggested
        // target, and fall back to the raw subject ID.
        String target = firstResourcePath(finding.subjectId(), finding.evidence(), finding.suggestedTarget());
        return hint("DATAGEN_RESOURCE_MISSING",
            "Include src/generated/resources in the main resource source set (or otherwise package that generated resource), then rerun datagen/build and verify it appears at runtime.",
            target.isBlank() ? finding.subjectId() : target,
            "If the generated file is obsolete, delete the stale generated output instead of packaging it.");
    }

    private static Optional<QuickFixHint> datagenDifference(Finding finding) {
        String target = firstResourcePath(finding.subjectId(), finding.evidence(), finding.suggestedTarget());
        return hint("DATAGEN_RESOURCE_DIFFERENCE",
            "Remove/refresh the stale duplicate that is winning at runtime, regenerate resources, and rebuild until the runtime resource matches the current generated output.",
            target.isBlank() ? finding.subjectId() : target,
            "Check src/main/resources and other resource roots for a second copy of the same path.");
    }

    private static Optional<QuickFixHint> datagenReadFailure(Finding finding) {
        String target = firstResourcePath(finding.subjectId(), finding.evidence(), finding.suggestedTarget());
        return hint("DATAGEN_READ_FAILURE",
            "Fix filesystem/readability problems in the generated resource tree, remove any corrupt output, then rerun datagen before rescanning.",
            target.isBlank() ? finding.subjectId() : target,
            "Check permissions, locked files and malformed generated paths.");
    }

    /**
     * Returns empty only for a null or blank action. Target and example pass through as given,
     * including empty strings.
     */
    private static Optional<QuickFixHint> hint(String kind, String action, String target, String example) {
        if (action == null || action.isBlank()) {
            return Optional.empty();
        }
        return Optional.of(new QuickFixHint(kind, action, target, example));
    }

    private static String tagResourcePath(String registry, String tagId) {
        // Both parts are needed to build a path, so a blank registry or tag ID gives an empty
        // string rather than a partial path.
        if (registry == null || registry.isBlank() || tagId == null || tagId.isBlank()) {
            return "";
        }

        int colon = tagId.indexOf(':');
        // Rejects an ID with no colon, an empty namespace or an empty path. IDENTIFIER matches
        // always have text on both sides of the colon, so the check matters only for other input.
        if (colon <= 0 || colon >= tagId.length() - 1) {
            return "";
        }

        String namespace = tagId.substring(0, colon);
        String path = tagId.substring(colon + 1);
        // Example: registry block and tag ID mymod:ores/tin give
        // data/mymod/tags/block/ores/tin.json, keeping any slashes of the path as folders.
        return "data/" + namespace + "/tags/" + registry + "/" + path + ".json";
    }

    private static String firstResourcePath(String... values) {
        return firstMatch(RESOURCE_PATH, values);
    }

    /**
     * Fields are tried in argument order, and the first one with any match decides, even if a
     * later field holds a better match. Null and blank fields are skipped. Returns the whole
     * match, or an empty string when no field matches.
     */
    private static String firstMatch(Pattern pattern, String... values) {
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "";
    }

    private static String firstIdentifierAfter(String text, String marker) {
        if (text == null || text.isBlank()) {
            return "";
        }
        // Only the first occurrence of the marker counts.
        int index = text.indexOf(marker);
        if (index < 0) {
            return "";
        }
        String tail = text.substring(index + marker.length());
        // The identifier is the first one found anywhere after the marker, so it need not start
        // right at the marker.
        Matcher matcher = IDENTIFIER.matcher(tail);
        return matcher.find() ? matcher.group() : "";
    }
}
