// Host stand-in (stubs/): the parameters of a loot roll; only named in method signatures here.
package net.minecraft.world.level.storage.loot;

public final class LootParams {
    public static final class Builder {
    }
}
