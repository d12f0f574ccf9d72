// Loader stand-in (stubs/): the loaded mods: minecraft, neoforge and every mod whose
// META-INF/neoforge.mods.toml is on the classpath, read from that folder or jar.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Builds the mod list on the first get() by scanning the classpath for mods.toml files, whereas
 * NeoForge's ModList is filled by the loader during startup; the game and loader entries get no
 * mod file here.
 */
public final class ModList {
    /**
     * Fixed version strings, whereas the real loader reports the versions of the running game and
     * NeoForge.
     */
    public static final String MINECRAFT_VERSION = "26.1-standin";
    public static final String NEOFORGE_VERSION = "26.1.0-standin";
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        mods.put("minecraft", new ModContainer(new IModInfo("minecraft", MINECRAFT_VERSION), null));
        mods.put("neoforge", new ModContainer(new IModInfo("neoforge", NEOFORGE_VERSION), null));
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path root = rootOf(url.toURI());
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(in);
                }
                List<Config> declared = toml.get("mods");
                for (Config mod : declared) {
                    String modId = mod.get("modId");
                    mods.put(modId, new ModContainer(new IModInfo(modId, mod.getOrElse("version", "0")), new IModFileInfo(new IModFile(root))));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (Exception exception) {
            throw new IllegalStateException("Could not read the mods on the classpath", exception);
        }
    }

    private static Path rootOf(URI toml) throws IOException {
        if (!"jar".equals(toml.getScheme())) {
            return Path.of(toml).getParent().getParent();
        }
        try {
            return Path.of(toml).getFileSystem().getPath("/");
        } catch (FileSystemNotFoundException notOpen) {
            return FileSystems.newFileSystem(toml, Map.of()).getPath("/");
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    public List<IModInfo> getMods() {
        return mods.values().stream().map(ModContainer::getModInfo).toList();
    }

    public List<ModContainer> getContainers() {
        return List.copyOf(mods.values());
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public IModFileInfo getModFileById(String modId) {
        ModContainer container = mods.get(modId);
        return container == null ? null : container.getModFile();
    }

}
