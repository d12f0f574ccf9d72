// Loader stand-in (stubs/): one loaded mod: its info, file, bus, configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IModFileInfo file;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(IModInfo info, IModFileInfo file) {
        this.info = info;
        this.file = file;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** Null for the game and loader, which have no mod file of their own here. */
    public IModFileInfo getModFile() {
        return file;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Loads config/<modid>-<type>.toml from the game folder, writing the defaults when absent. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path path = Path.of(System.getProperty("user.dir"), "config", getModId() + "-" + type.name().toLowerCase() + ".toml");
        spec.load(path);
        configs.add(new ModConfig(type, spec, path));
    }

    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
