/*
 * Collects the ids that a mod namespace registers in the block, item, entity-type, fluid and menu
 * registries. Each list is sorted by its full id string and stored unmodifiable. The two count
 * methods sum list sizes over different subsets of these registries.
 */
package com.galbemex.moddoctor.scan;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record TargetRegistryIndex(List<Identifier> blocks,
                                  List<Identifier> items,
                                  List<Identifier> entityTypes,
                                  List<Identifier> fluids,
                                  List<Identifier> menus) {
    public TargetRegistryIndex {
        // Each list is copied into an unmodifiable list. A null element would make this
        // constructor throw.
        blocks = List.copyOf(blocks);
        items = List.copyOf(items);
        entityTypes = List.copyOf(entityTypes);
        fluids = List.copyOf(fluids);
        menus = List.copyOf(menus);
    }

    public static TargetRegistryIndex capture(String modId) {
        return new TargetRegistryIndex(
                idsForNamespace(BuiltInRegistries.BLOCK, modId),
                idsForNamespace(BuiltInRegistries.ITEM, modId),
                idsForNamespace(BuiltInRegistries.ENTITY_TYPE, modId),
                idsForNamespace(BuiltInRegistries.FLUID, modId),
                idsForNamespace(BuiltInRegistries.MENU, modId)
        );
    }

    public int totalEntries() {
        return blocks.size() + items.size() + entityTypes.size() + fluids.size() + menus.size();
    }

    /**
     * Only blocks, items and entity types are counted. With 3 blocks, 4 items, 1 entity type, 2
     * fluids and 1 menu, this gives 8, while totalEntries gives 11.
     */
    public int translatableEntryCount() {
        return blocks.size() + items.size() + entityTypes.size();
    }

    private static <T> List<Identifier> idsForNamespace(Registry<T> registry, String modId) {
        // The namespace comparison is exact equality, so "mymod" does not match ids in
        // "mymod_addon".
        return registry.keySet().stream()
                .filter(id -> modId.equals(id.getNamespace()))
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }
}
