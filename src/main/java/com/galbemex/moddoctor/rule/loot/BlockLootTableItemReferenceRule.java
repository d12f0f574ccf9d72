/*
 * Walks the packaged loot table JSON of each target-mod block and reports minecraft:item entries
 * whose name cannot be parsed, or whose name is in the target namespace but is not a registered
 * item. evaluate follows the same block-to-loot-key-to-path chain as the other loot rules, reads
 * only PRESENT documents and skips tables that carry neoforge:conditions. It then hands each root
 * to inspect, which walks the whole tree recursively and appends to one shared findings list.
 * Missing or malformed tables produce nothing here, and items in other namespaces are not checked.
 */
package com.galbemex.moddoctor.rule.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.PackagedAssetResources;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TargetRegistryIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/** Runtime implementation of {@code MD-LOOT-003}. */
public final class BlockLootTableItemReferenceRule implements ModDoctorRule {
    public static final String ID = "MD-LOOT-003";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.LOOT;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.ERROR;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        TargetRegistryIndex index = TargetRegistryIndex.capture(context.targetModId());
        PackagedAssetResources resources = new PackagedAssetResources(context.targetModId());
        List<Finding> findings = new ArrayList<>();

        for (Identifier blockId : index.blocks()) {
            Block block = BuiltInRegistries.BLOCK.getValue(blockId);
            if (block == null) {
                continue;
            }
            Optional<ResourceKey<LootTable>> lootTableKey = block.getLootTable();
            if (lootTableKey.isEmpty()) {
                continue;
            }
            Identifier lootId = lootTableKey.get().identifier();
            // Loot tables in another namespace are outside the target mod's packaged resources and
            // are skipped.
            if (!context.targetModId().equals(lootId.getNamespace())) {
                continue;
            }
            String path = MissingBlockLootTableRule.lootTablePath(lootId);
            PackagedAssetResources.JsonDocument document = resources.readJsonObject(path);
            // Absent or unreadable files are skipped here, since MissingBlockLootTableRule and
            // BlockLootTableJsonRule cover those cases.
            if (document.status() != PackagedAssetResources.JsonDocument.Status.PRESENT) {
                continue;
            }

            JsonObject root = document.object();
            // The check is made only at the root, so condition keys nested deeper do not exempt a
            // table.
            if (root.has("neoforge:conditions")) {
                // Conditional tables may reference items from optional dependencies.
                continue;
            }
            inspect(root, context.targetModId(), lootId, path, findings);
        }

        return new RuleCheckResult(0, findings);
    }

    /**
     * Depth-first walk. Arrays recurse into each child, objects are checked as item entries and
     * then recurse into every value, and primitives and nulls end the branch.
     */
    private static void inspect(JsonElement element,
                                String targetModId,
                                Identifier lootId,
                                String path,
                                List<Finding> findings) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement child : array) {
                inspect(child, targetModId, lootId, path, findings);
            }
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }

        JsonObject object = element.getAsJsonObject();
        // The name must be a JSON primitive. Object- or array-valued names are not read as item
        // ids, but they are still descended into below.
        if (isMinecraftItemEntry(object) && object.has("name") && object.get("name").isJsonPrimitive()) {
            String rawName = object.get("name").getAsString();
            final Identifier itemId;
            try {
                itemId = Identifier.parse(rawName);
            } catch (RuntimeException exception) {
                // Report the unparsable name instead of failing the scan.
                findings.add(new Finding(
                        ID,
                        RuleCategory.LOOT,
                        Severity.ERROR,
                        lootId.toString(),
                        "Loot table contains an invalid item identifier.",
                        "Resource=" + path + "; item entry name='" + rawName + "'",
                        "Fix the minecraft:item entry in " + path + "."
                ));
                // Returning stops the walk into this entry's other keys, so one bad entry yields
                // one finding.
                return;
            }
            // With target "mymod", the name "mymod:gem" is reported when no such item is
            // registered, while "minecraft:stone" is never checked.
            if (targetModId.equals(itemId.getNamespace()) && !BuiltInRegistries.ITEM.containsKey(itemId)) {
                findings.add(new Finding(
                        ID,
                        RuleCategory.LOOT,
                        Severity.ERROR,
                        lootId.toString(),
                        "Loot table references an item that is not registered.",
                        "Resource=" + path + "; missing item=" + itemId,
                        "Register " + itemId + " or change/remove the loot entry in " + path + "."
                ));
            }
        }
        // Descent continues even after an item entry is handled, so entries nested inside its
        // values are still found.
        for (String key : object.keySet()) {
            inspect(object.get(key), targetModId, lootId, path, findings);
        }
    }

    /**
     * A type that is missing or not a string means the object is not an item entry.
     */
    private static boolean isMinecraftItemEntry(JsonObject object) {
        if (!object.has("type") || !object.get("type").isJsonPrimitive()) {
            return false;
        }
        return "minecraft:item".equals(object.get("type").getAsString());
    }
}
