// Host stand-in (stubs/): the id of a tag in a named registry.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(String registry, Identifier location) {
}
