/*
 * Reports target-mod blocks that expect normal loot handling but have neither a packaged loot
 * table JSON nor a runtime table on the server. A block is considered when its loot key is in the
 * mod's namespace and no file exists at the path built by lootTablePath, which the other two loot
 * rules share. The rule then looks the table up in the server's reloadable registries and reports
 * only when that lookup returns LootTable.EMPTY, the block has its own block item, and its default
 * destroy time is not negative. A reflective scan for drop or destruction overrides in the block's
 * class chain lowers the finding to INFO. The rule needs context.server() to reach the loot
 * registry.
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

/** Runtime implementation of {@code MD-LOOT-001}. */
public final class MissingBlockLootTableRule implements ModDoctorRule {
    public static final String ID = "MD-LOOT-001";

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
        return Severity.WARNING;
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

            // An empty key means the block has no loot table by design.
            Optional<ResourceKey<LootTable>> lootTableKey = block.getLootTable();
            if (lootTableKey.isEmpty()) {
                continue;
            }

            Identifier lootId = lootTableKey.get().identifier();
            // Tables in other namespaces are not expected in this mod's packaged resources.
            if (!context.targetModId().equals(lootId.getNamespace())) {
                continue;
            }

            String path = lootTablePath(lootId);
            // A packaged file settles the question, so the server registry is consulted only when
            // the file is absent.
            if (resources.exists(path)) {
                continue;
            }

            // The runtime lookup catches tables the server loaded from somewhere other than the
            // packaged path, which would otherwise be false alarms.
            LootTable runtimeTable = context.server()
                    .reloadableRegistries()
                    .getLootTable(lootTableKey.get());
            if (runtimeTable != LootTable.EMPTY || !hasDirectItemForm(block) || block.defaultDestroyTime() < 0.0F) {
                // Only breakable blocks with their own item and no runtime table are reported.
                continue;
            }

            boolean customDrops = hasCustomDropLifecycle(block);
            // Custom drop code may replace loot tables on purpose, so such blocks are reported at
            // INFO instead of WARNING.
            Severity severity = customDrops ? Severity.INFO : defaultSeverity();
            String evidence = "Block loot table=" + lootId
                    + "; expected packaged resource=" + path
                    + "; runtimeLootTable=missing"
                    + (customDrops ? "; customDropLifecycle=true" : "");
            String suggested = customDrops
                    ? "Confirm the custom destruction/drop lifecycle intentionally replaces normal loot-table handling; otherwise add " + path + "."
                    : "Add " + path + " or use noLootTable() if this block is intentionally non-dropping.";
            findings.add(new Finding(
                    ID,
                    category(),
                    severity,
                    blockId.toString(),
                    customDrops
                            ? "Block has no packaged/runtime loot table, but custom destruction/drop code is present."
                            : "Block expects normal loot handling, but its loot table is missing.",
                    evidence,
                    suggested
            ));
        }

        return new RuleCheckResult(0, findings);
    }

    /**
     * True only when asItem is a BlockItem that places this same block. An item that places a
     * different block does not count.
     */
    private static boolean hasDirectItemForm(Block block) {
        Item item = block.asItem();
        return item instanceof BlockItem blockItem && blockItem.getBlock() == block;
    }

    /**
     * Walks from the concrete class upward and stops before Block and BlockBehaviour, so their own
     * declarations never count. Only declared methods of any visibility are checked, matched by
     * exact parameter and return types. The first match returns true.
     */
    private static boolean hasCustomDropLifecycle(Block block) {
        // Looks for drop- or destruction-related methods declared in classes below Block and BlockBehaviour.
        for (Class<?> type = block.getClass();
             type != null && type != Block.class && type != BlockBehaviour.class;
             type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Bridge and synthetic methods are compiler-generated, and counting them could
                // match a base signature the class never overrides.
                if (method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                // Matches a (BlockState, LootParams.Builder) method returning any List type.
                if (parameters.length == 2
                        && parameters[0] == BlockState.class
                        && parameters[1] == LootParams.Builder.class
                        && List.class.isAssignableFrom(method.getReturnType())) {
                    return true;
                }
                // Matches a void (BlockState, ServerLevel, BlockPos, ItemStack, boolean) method.
                if (parameters.length == 5
                        && parameters[0] == BlockState.class
                        && parameters[1] == ServerLevel.class
                        && parameters[2] == BlockPos.class
                        && parameters[3] == ItemStack.class
                        && parameters[4] == boolean.class
                        && method.getReturnType() == void.class) {
                    return true;
                }
                // Matches a void (Level, Player, BlockPos, BlockState, BlockEntity, ItemStack)
                // method.
                if (parameters.length == 6
                        && parameters[0] == Level.class
                        && parameters[1] == Player.class
                        && parameters[2] == BlockPos.class
                        && parameters[3] == BlockState.class
                        && parameters[4] == BlockEntity.class
                        && parameters[5] == ItemStack.class
                        && method.getReturnType() == void.class) {
                    return true;
                }
                // Matches a (Level, BlockPos, BlockState, Player) method returning BlockState.
                if (parameters.length == 4
                        && parameters[0] == Level.class
                        && parameters[1] == BlockPos.class
                        && parameters[2] == BlockState.class
                        && parameters[3] == Player.class
                        && method.getReturnType() == BlockState.class) {
                    return true;
                }
                // Matches a boolean (BlockState, Level, BlockPos, Player, ItemStack, boolean,
                // FluidState) method.
                if (parameters.length == 7
                        && parameters[0] == BlockState.class
                        && parameters[1] == Level.class
                        && parameters[2] == BlockPos.class
                        && parameters[3] == Player.class
                        && parameters[4] == ItemStack.class
                        && parameters[5] == boolean.class
                        && parameters[6] == FluidState.class
                        && method.getReturnType() == boolean.class) {
                    return true;
                }
                // Matches a boolean (BlockState, Level, BlockPos, Player, boolean, FluidState)
                // method.
                if (parameters.length == 6
                        && parameters[0] == BlockState.class
                        && parameters[1] == Level.class
                        && parameters[2] == BlockPos.class
                        && parameters[3] == Player.class
                        && parameters[4] == boolean.class
                        && parameters[5] == FluidState.class
                        && method.getReturnType() == boolean.class) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For example, mymod:blocks/widget maps to "data/mymod/loot_table/blocks/widget.json". It is
     * package-private so the other loot rules build the same path.
     */
    static String lootTablePath(Identifier lootId) {
        return "data/" + lootId.getNamespace() + "/loot_table/" + lootId.getPath() + ".json";
    }
}
