/*
 * Checks, for each block the target mod registers, whether the item registered under the same id
 * is a BlockItem and whether the two agree. The item must point back to that block, and
 * Block#asItem() must return that same item. Blocks with no same-id BlockItem are skipped, as is a
 * same-id BlockItem whose block belongs to another namespace. Each mismatch becomes one WARNING
 * finding keyed by the block id, and the result count is always zero.
 */
package com.galbemex.moddoctor.rule.registry;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TargetRegistryIndex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Detects unambiguous same-id Block -> BlockItem relationship problems.
 */
public final class BlockItemRelationshipRule implements ModDoctorRule {
    public static final String ID = "MD-REGISTRY-001";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.REGISTRY;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        // Captures the target mod's registry entries on every call; only the block ids are used
        // here.
        TargetRegistryIndex index = TargetRegistryIndex.capture(context.targetModId());
        List<Finding> findings = new ArrayList<>();

        for (Identifier blockId : index.blocks()) {
            Block block = BuiltInRegistries.BLOCK.getValue(blockId);
            Item sameIdItem = BuiltInRegistries.ITEM.getValue(blockId);
            // Skips a block whose same-id item is absent or is not a BlockItem; the pattern
            // binding supplies sameIdBlockItem for the checks below.
            if (block == null || !(sameIdItem instanceof BlockItem sameIdBlockItem)) {
                continue;
            }

            Identifier sameIdItemId = BuiltInRegistries.ITEM.getKey(sameIdItem);
            // Requires the item's registered key to equal blockId exactly; a different key, or no
            // key, skips the block.
            if (sameIdItemId == null || !blockId.equals(sameIdItemId)) {
                continue;
            }

            // A BlockItem bound to another Block object is reported only when that block is in the
            // target namespace or has no key. For example, mod:x whose item points at
            // minecraft:stone is skipped, while one pointing at mod:y is reported.
            if (sameIdBlockItem.getBlock() != block) {
                Identifier mappedBlockId = BuiltInRegistries.BLOCK.getKey(sameIdBlockItem.getBlock());
                if (mappedBlockId != null && !context.targetModId().equals(mappedBlockId.getNamespace())) {
                    continue;
                }

                // When the other block has no registry key, mappedBlockId is null and the evidence
                // text prints "null".
                findings.add(new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        blockId.toString(),
                        "Same-id BlockItem points to a different block.",
                        "Block id=" + blockId
                                + ", BlockItem id=" + sameIdItemId
                                + ", BlockItem#getBlock()=" + mappedBlockId,
                        "Verify the BlockItem registration for " + blockId + "."));
                // Stops here so a block already reported as mismatched is not also judged on
                // asItem().
                continue;
            }

            Item resolvedItem = block.asItem();
            Identifier resolvedItemId = resolvedItem == null ? null : BuiltInRegistries.ITEM.getKey(resolvedItem);
            // asItem() counts as resolving to nothing when it returns null, the air item, or an
            // item with no registry key.
            boolean resolvesToAir = resolvedItem == null || resolvedItem == Items.AIR || resolvedItemId == null;

            if (resolvesToAir) {
                findings.add(new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        blockId.toString(),
                        "A matching BlockItem exists, but Block#asItem() resolves to no item.",
                        "Block id=" + blockId
                                + ", matching BlockItem=" + sameIdItemId
                                + ", Block#asItem()=minecraft:air",
                        "Verify the direct block/item registration for " + blockId + "."));
                continue;
            }

            // Reference comparison: asItem() returning some other registered item, such as
            // mod:x_alt for block mod:x, gives the third kind of finding.
            if (resolvedItem != sameIdItem) {
                findings.add(new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        blockId.toString(),
                        "A matching BlockItem exists, but Block#asItem() resolves to another item.",
                        "Block id=" + blockId
                                + ", matching BlockItem=" + sameIdItemId
                                + ", Block#asItem()=" + resolvedItemId,
                        "Verify which registered item should represent " + blockId + "."));
            }
        }

        // Returns a count of zero with the findings, so the count never reflects how many blocks
        // were checked.
        return new RuleCheckResult(0, findings);
    }
}
