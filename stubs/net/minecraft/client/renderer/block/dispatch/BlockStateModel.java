// Host stand-in (stubs/): a baked block-state model.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModel {
}
