// Host stand-in (stubs/): binds the tags of data/<ns>/tags/<registry>/<path>.json to a registry.
// Entries are ids or #tags; unknown ids are left out.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads only the one file ResourceManager keeps per tag, so same-named tags from several mods are
 * not merged, and replace and required are ignored; the game merges them.
 */
public final class TagLoader {
    private TagLoader() {
    }

    public static <T> void bind(Registry<T> registry, ResourceManager resources) {
        Map<Identifier, Resource> files = resources.listResources("tags/" + registry.name());
        Map<Identifier, List<T>> bound = new HashMap<>();
        for (Identifier id : files.keySet()) {
            bound.put(id, List.copyOf(resolve(registry, files, id, new LinkedHashSet<>())));
        }
        registry.bindTags(bound);
    }

    private static <T> Set<T> resolve(Registry<T> registry, Map<Identifier, Resource> files, Identifier id, Set<Identifier> visiting) {
        Set<T> values = new LinkedHashSet<>();
        if (!visiting.add(id) || !files.containsKey(id)) {
            return values;
        }
        try (Reader reader = files.get(id).openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement entry : root.getAsJsonArray("values")) {
                String raw = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (raw.startsWith("#")) {
                    values.addAll(resolve(registry, files, Identifier.parse(raw.substring(1)), visiting));
                } else {
                    T value = registry.getValue(Identifier.parse(raw));
                    if (value != null) {
                        values.add(value);
                    }
                }
            }
        } catch (Exception exception) {
            System.err.println("Couldn't load tag " + id + ": " + exception.getMessage());
        }
        visiting.remove(id);
        return values;
    }
}
