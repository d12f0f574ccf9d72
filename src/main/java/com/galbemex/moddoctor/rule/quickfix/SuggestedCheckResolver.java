/*
 * Maps a finding's rule ID to one sentence telling the user what to inspect before changing
 * anything. Known IDs get fixed text. Any other ID falls back to the finding's suggested target,
 * and a null or blank result becomes an empty Optional. The switch lists the same 25 rule IDs as
 * QuickFixHintResolver.resolve. A rule missing from either switch gets that resolver's default:
 * here the suggested target, there no hint at all.
 */
package com.galbemex.moddoctor.rule.quickfix;

import com.galbemex.moddoctor.rule.Finding;

import java.util.Optional;

public final class SuggestedCheckResolver {
    /**
     * Not instantiable, because resolve is static.
     */
    private SuggestedCheckResolver() {
    }

    /**
     * Precondition: ruleId must be non-null, because a switch on a null String throws
     * NullPointerException. For each of the 25 listed IDs the result is always present, since
     * every case text is non-blank.
     */
    public static Optional<String> resolve(Finding finding) {
        String check = switch (finding.ruleId()) {
            case "MD-ASSET-001" ->
                "Inspect the reported asset JSON and identify whether the failure is syntax, root shape, or an invalid resource identifier.";
            case "MD-ASSET-002" ->
                "Trace the model reference chain from the reported source asset and confirm which referenced model is expected to exist.";
            case "MD-ASSET-003" ->
                "Inspect the source model's texture slot and confirm the namespace/path and atlas resolution point at the intended texture.";
            case "MD-ASSET-004" ->
                "Confirm whether this item is supposed to use a packaged client item definition or is intentionally supplied by programmatic client-model code.";
            case "MD-ASSET-005" ->
                "Confirm whether this MODEL-rendered block is expected to use a packaged blockstate file or an intentional custom/programmatic rendering path.";
            case "MD-LANG-001" ->
                "Check whether the target mod actually exposes a readable assets/<modid>/lang/en_us.json at runtime and whether its root is a JSON object.";
            case "MD-LANG-002" ->
                "Check whether the missing key should be localized from en_us.json or whether the object intentionally provides a usable runtime display Component.";
            case "MD-LOOT-001" ->
                "Confirm whether this block is intended to participate in normal block-loot handling and whether its declared loot-table ID maps to the expected packaged resource path.";
            case "MD-LOOT-002" ->
                "Inspect the parser/read failure for this loot table and determine whether the issue is malformed JSON, wrong root shape, or an invalid identifier.";
            case "MD-LOOT-003" ->
                "Check whether the referenced item ID is expected to exist in this mod and whether the loot entry is unconditional/required in the active table.";
            case "MD-RECIPE-001" ->
                "Inspect the active recipe ingredient and its resolved runtime members; confirm whether resolving to zero items is intentional or breaks the recipe.";
            case "MD-RECIPE-002" ->
                "Inspect the packaged recipe source and its normal item/tag ingredients, especially why this recipe did not enter the runtime RecipeManager.";
            case "MD-TAG-001" ->
                "Determine whether this standalone empty tag is intentionally empty and whether any recipe or other known consumer actually requires members from it.";
            case "MD-REGISTRY-001" ->
                "Inspect the intended Block <-> BlockItem ownership and compare it with the same-ID registry entry and Block#asItem() result.";
            case "MD-FLUID-001" ->
                "Inspect this fluid family's getFluidType() contract and confirm source/flowing variants resolve the intended non-null FluidType consistently.";
            case "MD-FLUID-002" ->
                "Inspect the source/flowing supplier graph, registration order, source-state semantics, and whether both family members resolve to registered fluids.";
            case "MD-FLUID-003" ->
                "Inspect whether this fluid is intentionally bucketless; if it has a bucket, verify the returned item is registered and points back to the same fluid family.";
            case "MD-FLUID-004" ->
                "Inspect the FluidType object returned by this fluid and confirm that exact instance is present in NeoForge's FluidType registry.";
            // MD-MENU-001 findings come from MissingMenuScreenRegistrationRule, which reports only
            // menus that the audit marks MISSING.
            case "MD-MENU-001" ->
                "Confirm whether this MenuType is intended to open a standard client Screen and whether a screen factory exists in the final client registration state.";
            // MD-MENU-002 findings come from MenuScreenLookupFailureRule, which reports only menus
            // whose state in the audit is LOOKUP_FAILED.
            case "MD-MENU-002" ->
                "Inspect client-side MenuType availability, side gating, and registration timing to determine why Mod Doctor could not query its screen registration state.";
            case "MD-ENTITY-001" ->
                "Confirm whether this EntityType is meant to render on the client and whether it appears in the final normal/special entity renderer maps.";
            case "MD-ENTITY-002" ->
                "Inspect EntityType availability on the client, logical-side consistency, and renderer-registration timing to determine why lookup failed.";
            case "MD-DATAGEN-001" ->
                "Compare the generated resource tree with the runtime resource view and confirm whether the generated path is supposed to be packaged into this mod.";
            case "MD-DATAGEN-002" ->
                "Check resource-source precedence and locate which runtime copy is shadowing or differing from the current generated output.";
            case "MD-DATAGEN-003" ->
                "Inspect the generated resource tree and filesystem/read error to determine whether the failure is permissions, a locked file, a bad path, or corrupt output.";
            // Unknown IDs reuse whatever suggested target the finding carries. The check below
            // covers the null and blank cases.
            default -> finding.suggestedTarget();
        };

        // A null suggested target and a blank one both give an empty Optional, so callers never
        // receive an empty string.
        return check == null || check.isBlank() ? Optional.empty() : Optional.of(check);
    }
}
