// Host stand-in (stubs/): a set of registry values, either direct or bound to a tag.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;

/**
 * Holds plain values, not Holder wrappers as the game's HolderSet does.
 */
public class HolderSet<T> {
    private final List<T> values;

    public HolderSet(List<T> values) {
        this.values = List.copyOf(values);
    }

    public int size() {
        return values.size();
    }

    public List<T> values() {
        return values;
    }

    public Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    public static final class Named<T> extends HolderSet<T> {
        private final TagKey<T> key;

        public Named(TagKey<T> key, List<T> values) {
            super(values);
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
