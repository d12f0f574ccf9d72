/*
 * Reports blocks, items and entity types whose mod-owned translation key is absent or blank in the
 * English catalog and whose rendered runtime name gives no usable fallback either. evaluate runs
 * only when the catalog is PRESENT, because the other statuses are what EnglishLanguageFileRule
 * reports. It makes three passes: blocks, then items, then entity types. Each pass has its own
 * skip rules, and every hit goes through addMissingFinding, whose shared key set drops repeats.
 * Name lookups go through the safe* wrappers and hasUsableRuntimeDisplayName, so a name that
 * throws or just echoes its key counts as no fallback.
 */
package com.galbemex.moddoctor.rule.localization;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.LanguageCatalog;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TargetRegistryIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/** Runtime implementation of {@code MD-LANG-002}. */
public final class MissingTranslationKeyRule implements ModDoctorRule {
    public static final String ID = "MD-LANG-002";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.LOCALIZATION;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        LanguageCatalog catalog = LanguageCatalog.loadEnglish(context.targetModId());
        // A missing or invalid catalog yields an empty result here rather than a finding for every
        // key.
        if (catalog.status() != LanguageCatalog.Status.PRESENT) {
            return RuleCheckResult.empty();
        }

        TargetRegistryIndex index = TargetRegistryIndex.capture(context.targetModId());
        // Creative tab contents are captured once per evaluation and are used only by the item
        // pass.
        CreativeVisibility creativeVisibility = CreativeVisibility.capture();
        List<Finding> findings = new ArrayList<>();
        // Holds "subjectId|translationKey" strings, so the same subject and key are reported once
        // across all three passes.
        Set<String> findingKeys = new HashSet<>();

        for (Identifier id : index.blocks()) {
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            if (block == null) {
                continue;
            }

            String translationKey = block.getDescriptionId();
            // A block is skipped when its key names another mod, when the catalog already has a
            // non-blank value for it, or when its default state is air.
            if (!isOwnedKey(context.targetModId(), translationKey)
                    || catalog.containsNonBlank(translationKey)
                    || block.defaultBlockState().isAir()) {
                continue;
            }

            Item representedItem = block.asItem();
            if (representedItem instanceof BlockItem blockItem && blockItem.getBlock() == block) {
                // Only blocks with their own item are reported, and only when neither the block
                // nor the item yields a usable name.
                if (hasUsableRuntimeDisplayName(safeBlockName(block), translationKey)) {
                    continue;
                }

                // The block item may carry a key of its own, so either a catalog entry or a
                // working rendered name for the item also counts as a name for the block.
                String itemTranslationKey = representedItem.getDescriptionId();
                if (catalog.containsNonBlank(itemTranslationKey)
                        || hasUsableRuntimeDisplayName(safeItemName(representedItem), itemTranslationKey)) {
                    continue;
                }

                addMissingFinding(context, findings, findingKeys, id, translationKey);
            }
        }

        // The item pass runs the same ownership, catalog and rendered-name checks on each item's
        // own key before the type-specific checks below.
        for (Identifier id : index.items()) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null) {
                continue;
            }

            String translationKey = item.getDescriptionId();
            if (!isOwnedKey(context.targetModId(), translationKey)
                    || catalog.containsNonBlank(translationKey)
                    || hasUsableRuntimeDisplayName(safeItemName(item), translationKey)) {
                continue;
            }

            // Block items are cleared by their backing block's name. Plain items are filtered by
            // creative-tab visibility instead.
            if (item instanceof BlockItem blockItem) {
                Block backingBlock = blockItem.getBlock();
                String blockTranslationKey = backingBlock.getDescriptionId();
                if (catalog.containsNonBlank(blockTranslationKey)
                        || hasUsableRuntimeDisplayName(safeBlockName(backingBlock), blockTranslationKey)) {
                    // The backing block's name can stand in for this block item.
                    continue;
                }
            } else if (creativeVisibility.available() && !creativeVisibility.contains(item)) {
                // Plain items found in no creative tab are skipped only when tab evidence is
                // available. When the contents could not be read, every such item goes on to be
                // reported.
                continue;
            }

            addMissingFinding(context, findings, findingKeys, id, translationKey);
        }

        // Entity types are checked against the catalog first, then against the spawn-egg and
        // rendered-name tests.
        for (Identifier id : index.entityTypes()) {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            if (entityType == null) {
                continue;
            }

            String translationKey = entityType.getDescriptionId();
            if (!isOwnedKey(context.targetModId(), translationKey)
                    || catalog.containsNonBlank(translationKey)) {
                continue;
            }

            // Only entities with a spawn egg are reported, unless their rendered name already works.
            var spawnEgg = SpawnEggItem.byId(entityType);
            // No spawn egg means the entity is skipped outright, even if its name is broken.
            if (spawnEgg.isEmpty() || hasUsableRuntimeDisplayName(safeEntityName(entityType), translationKey)) {
                continue;
            }

            addMissingFinding(context, findings, findingKeys, id, translationKey);
        }

        // The list may be empty, which means every owned key had either a catalog value or a
        // usable runtime name.
        return new RuleCheckResult(0, findings);
    }

    private void addMissingFinding(ScanContext context,
                                   List<Finding> findings,
                                   Set<String> findingKeys,
                                   Identifier subjectId,
                                   String translationKey) {
        // For example, "mymod:widget|block.mymod.widget". A repeated key makes add return false,
        // and the finding is then dropped.
        String key = subjectId + "|" + translationKey;
        if (findingKeys.add(key)) {
            findings.add(missingFinding(context, subjectId, translationKey));
        }
    }

    /**
     * Every finding from this rule uses the default WARNING severity, and the subject is the
     * registry id rather than the key.
     */
    private Finding missingFinding(ScanContext context, Identifier subjectId, String translationKey) {
        return new Finding(
                ID,
                category(),
                defaultSeverity(),
                subjectId.toString(),
                "Missing or blank translation key: " + translationKey,
                "Expected in assets/" + context.targetModId() + "/lang/en_us.json; runtime display name did not provide a usable fallback.",
                "Add a non-empty value for '" + translationKey + "' or intentionally provide a runtime display Component."
        );
    }

    /**
     * For modId "mymod", the key "block.mymod.widget" matches. "mymod.widget" has no leading dot
     * and does not match, and "block.othermymod.x" does not match either. Null or blank keys never
     * count as owned.
     */
    private static boolean isOwnedKey(String modId, String translationKey) {
        // A key belongs to the mod when its mod id appears as a dotted segment, e.g. block.<modid>.name.
        return translationKey != null
                && !translationKey.isBlank()
                && translationKey.contains("." + modId + ".");
    }

    /**
     * Items shown in any creative tab. If the tab contents cannot be read, the evidence is
     * marked unavailable and no item is filtered out by it.
     */
    private record CreativeVisibility(boolean available, Set<Item> visibleItems) {
        /**
         * Collects every non-empty stack from both the display list and the search-tab list of
         * each registered tab.
         */
        static CreativeVisibility capture() {
            // Items are compared by reference, so a stack's item matches the registry instance
            // exactly.
            Set<Item> visibleItems = Collections.newSetFromMap(new IdentityHashMap<>());
            // Set only when at least one non-empty stack is seen, and it becomes the returned
            // available flag.
            boolean sawBuiltContents = false;
            try {
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                    for (ItemStack stack : tab.getDisplayItems()) {
                        if (stack != null && !stack.isEmpty()) {
                            sawBuiltContents = true;
                            visibleItems.add(stack.getItem());
                        }
                    }
                    for (ItemStack stack : tab.getSearchTabDisplayItems()) {
                        if (stack != null && !stack.isEmpty()) {
                            sawBuiltContents = true;
                            visibleItems.add(stack.getItem());
                        }
                    }
                }
            } catch (RuntimeException exception) {
                // Any runtime failure while reading tabs discards partial results and marks the
                // evidence unavailable.
                return new CreativeVisibility(false, Set.of());
            }
            // Empty tabs likely mean the contents were never built, so the evidence counts as unavailable.
            return new CreativeVisibility(sawBuiltContents, visibleItems);
        }

        /**
         * Only meaningful when available is true. When it is false the set is empty, and the
         * caller does not consult it.
         */
        boolean contains(Item item) {
            return visibleItems.contains(item);
        }
    }

    /**
     * Returns the block's name Component, or null if computing it throws.
     */
    private static Component safeBlockName(Block block) {
        try {
            return block.getName();
        } catch (RuntimeException exception) {
            // A failing name lookup counts as no runtime evidence.
            return null;
        }
    }

    private static Component safeItemName(Item item) {
        try {
            // The name is taken from the item's default stack, so stack-dependent names are judged
            // as they appear on a fresh stack.
            return item.getName(item.getDefaultInstance());
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Returns the entity type's description Component, or null if it throws.
     */
    private static Component safeEntityName(EntityType<?> entityType) {
        try {
            return entityType.getDescription();
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * A rendered name counts as usable only if, after trimming, it is non-empty and differs from
     * the raw key. For example, a name that renders as "block.mymod.widget" for that same key is
     * the untranslated echo and is rejected.
     */
    private static boolean hasUsableRuntimeDisplayName(Component component, String translationKey) {
        if (component == null) {
            return false;
        }

        try {
            String rendered = component.getString();
            if (rendered == null) {
                return false;
            }
            // Trimming first means a whitespace-only value counts as empty.
            rendered = rendered.trim();
            return !rendered.isEmpty() && !rendered.equals(translationKey);
        } catch (RuntimeException exception) {
            // Rendering is best-effort; a failure counts as no usable name.
            return false;
        }
    }
}
