// Host stand-in (stubs/): the block-state models: a model for each block whose
// assets/<ns>/blockstates/<path>.json a mod holds, else the missing model.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final Map<Block, BlockStateModel> models;
    private final BlockStateModel missing = new BlockStateModel();

    public BlockStateModelSet(Map<Block, BlockStateModel> models) {
        this.models = Map.copyOf(models);
    }

    public BlockStateModel missingModel() {
        return missing;
    }

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state.getBlock(), missing);
    }
}
