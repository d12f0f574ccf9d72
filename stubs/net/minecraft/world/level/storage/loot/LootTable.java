// Host stand-in (stubs/): a loot table as loaded from data; EMPTY stands for an unknown key.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
