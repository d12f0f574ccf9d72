// Host stand-in (stubs/): the loot tables loaded from data/<ns>/loot_table/**.json; one that does
// not parse is left out.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Keeps no table contents: any file whose root is a JSON object yields an empty LootTable, unlike
 * the game, which decodes its pools.
 */
public final class ReloadableServerRegistries {
    private final Map<Identifier, LootTable> lootTables = new HashMap<>();

    public ReloadableServerRegistries(ResourceManager resources) {
        resources.listResources("loot_table").forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonElement root = JsonParser.parseReader(reader);
                if (root.isJsonObject()) {
                    lootTables.put(id, new LootTable());
                    return;
                }
            } catch (Exception ignored) {
                // falls through to the log line
            }
            System.err.println("Couldn't parse loot table " + id);
        });
    }

    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
    }
}
