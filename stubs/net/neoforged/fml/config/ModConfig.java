// Loader stand-in (stubs/): one config a mod registered: its type, spec and file.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, Path path) {
    public enum Type {
        COMMON
    }
}
