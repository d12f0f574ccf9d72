/*
 * Reports each target-mod block whose packaged loot table file exists but cannot be read as a JSON
 * object. It uses the same block-to-loot-key-to-path chain as the other loot rules, built with
 * MissingBlockLootTableRule.lootTablePath. File existence is checked before parsing, so absent
 * tables produce nothing here. Only the INVALID status yields a finding, at ERROR severity.
 */
package com.galbemex.moddoctor.rule.loot;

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

/** Runtime implementation of {@code MD-LOOT-002}. */
public final class BlockLootTableJsonRule implements ModDoctorRule {
    public static final String ID = "MD-LOOT-002";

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
            // Ids with no registered block are skipped quietly.
            if (block == null) {
                continue;
            }
            Optional<ResourceKey<LootTable>> lootTableKey = block.getLootTable();
            if (lootTableKey.isEmpty()) {
                continue;
            }
            Identifier lootId = lootTableKey.get().identifier();
            // Only tables in the target mod's own namespace are looked up in its packaged
            // resources.
            if (!context.targetModId().equals(lootId.getNamespace())) {
                continue;
            }
            String path = MissingBlockLootTableRule.lootTablePath(lootId);
            // Absent files belong to MissingBlockLootTableRule, so this rule stays silent about
            // them.
            if (!resources.exists(path)) {
                continue;
            }

            PackagedAssetResources.JsonDocument document = resources.readJsonObject(path);
            // Any status other than INVALID, including PRESENT, gives no finding. The suggestion
            // field holds just the resource path.
            if (document.status() == PackagedAssetResources.JsonDocument.Status.INVALID) {
                findings.add(new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        lootId.toString(),
                        "Packaged block loot table JSON is malformed or does not have an object root.",
                        document.detail(),
                        path
                ));
            }
        }

        return new RuleCheckResult(0, findings);
    }
}
