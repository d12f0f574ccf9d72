// Loader stand-in (stubs/): a mod's config values, loaded from and saved to a TOML file with
// night-config. A list entry that its validator rejects, or a value of the wrong type, is not taken.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Loads and saves its values itself through load and save, whereas in NeoForge the loader's config
 * tracker opens and saves the file.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public void load(Path file) {
        this.file = file;
        if (!Files.exists(file)) {
            save();
            return;
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.read(config.get(value.path));
            }
        }
    }

    /** Writes every value with its comment; nothing is written before the spec was loaded. */
    public void save() {
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.get());
                config.setComment(value.path, value.comment);
            }
            config.save();
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, comment, defaultValue, raw -> {
                if (!(raw instanceof List<?> list)) {
                    return null;
                }
                List<Object> kept = new ArrayList<>();
                for (Object element : list) {
                    if (elementValidator.test(element)) {
                        kept.add(element);
                    }
                }
                return kept;
            }));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final java.util.function.Function<Object, Object> reader;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, java.util.function.Function<Object, Object> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        public T get() {
            return value == null ? defaultValue : value;
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void read(Object raw) {
            // A value of the wrong type becomes null, so get returns the default while the file
            // keeps the bad value; NeoForge instead corrects such a value and rewrites the file.
            Object read = raw == null ? null : reader.apply(raw);
            value = (T) read;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean ? raw : null);
        }
    }
}
