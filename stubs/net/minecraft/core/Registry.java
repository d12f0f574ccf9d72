// Host stand-in (stubs/): a registry mapping ids to values both ways, with the tags bound from data.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Unlike the game's registries, this one is never frozen, so registration works at any time;
 * getTag takes a bare Identifier and gives null for an unknown tag instead of an Optional.
 */
public class Registry<T> implements Iterable<T> {
    private final String name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<Identifier, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public Registry(String name) {
        this.name = name;
    }

    /** The registry's name as the data folders spell it, e.g. item for data/ns/tags/item. */
    public String name() {
        return name;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.name);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream();
    }

    /** Replaces every tag, as a data load does. */
    public void bindTags(Map<Identifier, List<T>> bound) {
        tags.clear();
        bound.forEach((id, values) -> tags.put(id, new HolderSet.Named<>(new TagKey<>(name, id), values)));
    }

    public HolderSet.Named<T> getTag(Identifier id) {
        return tags.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }
}
