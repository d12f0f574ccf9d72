// Host stand-in (stubs/): the server's data, read from every loaded mod's data/ folder; ns:path
// names data/ns/path, and a later mod's file wins.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Unlike the game, listResources takes no filter and keys ids without the folder prefix or the
 * .json suffix, so loot_table/a/b.json becomes ns:a/b, not ns:loot_table/a/b.json.
 */
public final class ResourceManager {
    private final List<Path> modRoots;

    public ResourceManager(List<Path> modRoots) {
        this.modRoots = List.copyOf(modRoots);
    }

    public Optional<Resource> getResource(Identifier id) {
        Optional<Resource> found = Optional.empty();
        for (Path root : modRoots) {
            Path file = root.resolve("data").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                found = Optional.of(new Resource(file));
            }
        }
        return found;
    }

    /**
     * Every .json under data/<ns>/<folder>/ in every mod, keyed by ns:<path below folder, without
     * .json>.
     */
    public TreeMap<Identifier, Resource> listResources(String folder) {
        TreeMap<Identifier, Resource> found = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        for (Path root : modRoots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                            String relative = base.relativize(file).toString().replace('\\', '/');
                            try {
                                found.put(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        relative.substring(0, relative.length() - ".json".length())), new Resource(file));
                            } catch (IllegalArgumentException invalid) {
                                System.err.println("Skipping data file with an invalid id: " + file);
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                System.err.println("Could not list data in " + root + ": " + exception.getMessage());
            }
        }
        return found;
    }
}
