// Host stand-in (stubs/): the vanilla blocks the stand-in holds.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().air().noLootTable());

    private Blocks() {
    }
}
