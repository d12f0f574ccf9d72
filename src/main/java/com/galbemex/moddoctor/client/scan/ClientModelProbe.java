/*
 * Checks whether a mod's items and blocks resolve to real models or to the missing-model fallback
 * in the client's model manager. capture first obtains the model manager and the block-state model
 * set; if that throws, the whole audit is reported unavailable. Otherwise it walks the item and
 * block registries for the target namespace and fills two maps, keyed by id string, with PRESENT,
 * MISSING or LOOKUP_FAILED. Ids with nothing to check are left out of the maps entirely, so an id
 * absent from a map is not the same as MISSING.
 */
package com.galbemex.moddoctor.client.scan;

import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.MissingItemModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientModelProbe {
    private ClientModelProbe() {
    }

    public static ClientDiagnosticsBridge.ModelAudit capture(String targetModId) {
        ModelManager modelManager;
        BlockStateModelSet blockModels;
        try {
            // Any runtime exception while reaching the model manager becomes an unavailable audit
            // carrying the exception's class name and message, instead of propagating.
            Minecraft minecraft = Minecraft.getInstance();
            modelManager = minecraft.getModelManager();
            blockModels = modelManager.getBlockStateModelSet();
        } catch (RuntimeException exception) {
            return ClientDiagnosticsBridge.ModelAudit.unavailable(
                    "Runtime model manager is not ready: " + exception.getClass().getSimpleName()
                            + ": " + safeMessage(exception)
            );
        }

        Map<String, ClientDiagnosticsBridge.RuntimeModelState> itemStates = new HashMap<>();
        Map<String, ClientDiagnosticsBridge.RuntimeModelState> blockStates = new HashMap<>();

        for (Identifier itemId : BuiltInRegistries.ITEM.keySet()) {
            if (!targetModId.equals(itemId.getNamespace())) {
                continue;
            }
            inspectItem(itemId, modelManager, itemStates);
        }

        // Fetched once, so that every block state below can be compared against this same object
        // by reference.
        BlockStateModel missingBlockModel = blockModels.missingModel();
        for (Identifier blockId : BuiltInRegistries.BLOCK.keySet()) {
            if (!targetModId.equals(blockId.getNamespace())) {
                continue;
            }
            inspectBlock(blockId, blockModels, missingBlockModel, blockStates);
        }

        return new ClientDiagnosticsBridge.ModelAudit(
                true,
                itemStates,
                blockStates,
                "Final baked item/block models inspected from Minecraft ModelManager."
        );
    }

    private static void inspectItem(Identifier itemId, ModelManager modelManager,
                                    Map<String, ClientDiagnosticsBridge.RuntimeModelState> output) {
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null) {
            output.put(itemId.toString(), ClientDiagnosticsBridge.RuntimeModelState.LOOKUP_FAILED);
            return;
        }

        Identifier modelId = item.components().get(DataComponents.ITEM_MODEL);
        // An item without an ITEM_MODEL component gets no entry at all, since there is no model id
        // to look up.
        if (modelId == null) {
            return;
        }

        try {
            ItemModel runtimeModel = modelManager.getItemModel(modelId);
            // A missing model is detected by its type: any MissingItemModel instance counts as
            // MISSING, and every other model counts as PRESENT.
            output.put(
                    itemId.toString(),
                    runtimeModel instanceof MissingItemModel
                            ? ClientDiagnosticsBridge.RuntimeModelState.MISSING
                            : ClientDiagnosticsBridge.RuntimeModelState.PRESENT
            );
        } catch (RuntimeException exception) {
            output.put(itemId.toString(), ClientDiagnosticsBridge.RuntimeModelState.LOOKUP_FAILED);
        }
    }

    private static void inspectBlock(Identifier blockId, BlockStateModelSet blockModels,
                                     BlockStateModel missingBlockModel,
                                     Map<String, ClientDiagnosticsBridge.RuntimeModelState> output) {
        Block block = BuiltInRegistries.BLOCK.getValue(blockId);
        if (block == null) {
            output.put(blockId.toString(), ClientDiagnosticsBridge.RuntimeModelState.LOOKUP_FAILED);
            return;
        }

        int modelStates = 0;
        int missingStates = 0;
        try {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Only states drawn through a baked model are counted. States with another render
                // shape, such as INVISIBLE, cannot lack a model and are ignored.
                if (state.getRenderShape() != RenderShape.MODEL) {
                    continue;
                }
                modelStates++;
                // The comparison is by identity: a state counts as missing only when the set
                // returns the very missingModel object fetched earlier.
                if (blockModels.get(state) == missingBlockModel) {
                    missingStates++;
                }
            }
        } catch (RuntimeException exception) {
            // An exception partway through the states discards the partial counts and marks the
            // whole block LOOKUP_FAILED.
            output.put(blockId.toString(), ClientDiagnosticsBridge.RuntimeModelState.LOOKUP_FAILED);
            return;
        }

        // A block where no state uses RenderShape.MODEL gets no entry.
        if (modelStates == 0) {
            return;
        }

        // One missing state is enough to mark the whole block. For example, 4 model states with 1
        // resolving to the fallback gives MISSING; only 0 missing states gives PRESENT.
        output.put(
                blockId.toString(),
                missingStates == 0
                        ? ClientDiagnosticsBridge.RuntimeModelState.PRESENT
                        : ClientDiagnosticsBridge.RuntimeModelState.MISSING
        );
    }

    private static String safeMessage(RuntimeException exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? "<no message>" : message;
    }
}
