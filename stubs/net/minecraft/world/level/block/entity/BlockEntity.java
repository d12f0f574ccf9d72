// Host stand-in (stubs/): a block's stored data; only named in method signatures here.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
