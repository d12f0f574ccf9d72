// Host stand-in (stubs/): a loot table as loaded from data; EMPTY stands for an unknown key.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private final JsonObject definition;

    public LootTable(JsonObject definition) {
        this.definition = definition;
    }

    public JsonObject definition() {
        return definition;
    }
}
