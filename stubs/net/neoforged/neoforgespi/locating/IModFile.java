// Loader stand-in (stubs/): a mod's folder or jar, read through its root.
package net.neoforged.neoforgespi.locating;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public record IModFile(Path root) {
    public IModFile getContents() {
        return this;
    }

    /** The file's bytes, or null when the path is absent. */
    public byte[] readFile(String path) throws IOException {
        Path file = root.resolve(path);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** Calls the visitor with each file's path relative to the root and the file itself. */
    public void visitContent(String folder, BiConsumer<String, Path> visitor) {
        Path start = root.resolve(folder);
        if (!Files.isDirectory(start)) {
            return;
        }
        try (Stream<Path> files = Files.walk(start)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> visitor.accept(root.relativize(file).toString(), file));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
