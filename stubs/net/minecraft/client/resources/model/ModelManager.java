// Host stand-in (stubs/): the baked models, built from the mods' assets when the client starts.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.MissingItemModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * Models are built once, in the constructor, by checking only that some mod file holds the
 * matching JSON; unlike the game, nothing is parsed or baked and the set is never reloaded.
 */
public class ModelManager {
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();
    private final ItemModel missingItem = new MissingItemModel();
    private final BlockStateModelSet blockModels;

    public ModelManager() {
        Map<Block, BlockStateModel> blocks = new HashMap<>();
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            Identifier model = BuiltInRegistries.ITEM.getValue(id).components().get(net.minecraft.core.component.DataComponents.ITEM_MODEL);
            if (model != null && hasAsset(model, "items")) {
                itemModels.put(model, new ItemModel(model));
            }
        }
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (hasAsset(id, "blockstates")) {
                blocks.put(BuiltInRegistries.BLOCK.getValue(id), new BlockStateModel());
            }
        }
        blockModels = new BlockStateModelSet(blocks);
    }

    private static boolean hasAsset(Identifier id, String folder) {
        String path = "assets/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json";
        for (ModContainer mod : ModList.get().getContainers()) {
            try {
                if (mod.getModFile() != null && mod.getModFile().getFile().readFile(path) != null) {
                    return true;
                }
            } catch (IOException ignored) {
                // an unreadable file gives no model
            }
        }
        return false;
    }

    public ItemModel getItemModel(Identifier id) {
        return itemModels.getOrDefault(id, missingItem);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockModels;
    }
}
