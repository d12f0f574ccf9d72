// Host stand-in (stubs/): one state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

/**
 * Names a state by one string rather than by property values, unlike Minecraft's BlockState.
 */
public final class BlockState {
    private final Block owner;
    private final String name;

    public BlockState(Block owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public Block getBlock() {
        return owner;
    }

    public RenderShape getRenderShape() {
        return owner.renderShapeOf(this);
    }

    public boolean isAir() {
        return owner.properties().isAir();
    }

    @Override
    public String toString() {
        return name;
    }
}
