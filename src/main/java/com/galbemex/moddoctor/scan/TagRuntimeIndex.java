/*
 * Records, for the item, block, fluid and entity-type registries, every tag whose own namespace is
 * the target mod id, together with its member count. The list is sorted and immutable.
 */
package com.galbemex.moddoctor.scan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record TagRuntimeIndex(List<TagRuntimeIndex.TagSnapshot> tags) {
    public TagRuntimeIndex {
        // List.copyOf makes the list unmodifiable and rejects null elements.
        tags = List.copyOf(tags);
    }

    public static TagRuntimeIndex capture(String targetModId) {
        List<TagSnapshot> snapshots = new ArrayList<>();
        captureRegistry(targetModId, "item", BuiltInRegistries.ITEM, snapshots);
        captureRegistry(targetModId, "block", BuiltInRegistries.BLOCK, snapshots);
        captureRegistry(targetModId, "fluid", BuiltInRegistries.FLUID, snapshots);
        captureRegistry(targetModId, "entity_type", BuiltInRegistries.ENTITY_TYPE, snapshots);
        // The list is ordered by registry name, then by full id string. For example, every "block"
        // tag precedes every "entity_type", "fluid" and "item" tag.
        snapshots.sort(Comparator.comparing(TagSnapshot::registryName)
                .thenComparing(snapshot -> snapshot.id().toString()));
        return new TagRuntimeIndex(snapshots);
    }

    private static <T> void captureRegistry(String targetModId, String registryName, Registry<T> registry, List<TagSnapshot> output) {
        registry.getTags().forEach(named -> {
            Identifier id = named.key().location();
            // The match is on the tag's namespace, not on its members, so a minecraft: tag that
            // lists this mod's items is skipped.
            if (targetModId.equals(id.getNamespace())) {
                output.add(new TagSnapshot(registryName, id, named.size()));
            }
        });
    }

    public int size() {
        return tags.size();
    }

    public record TagSnapshot(String registryName, Identifier id, int memberCount) {
    }
}
