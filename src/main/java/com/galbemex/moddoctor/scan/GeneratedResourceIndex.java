/*
 * Finds datagen output trees named src/generated/resources near the server directory and the
 * working directory, and compares every file under assets/<mod> and data/<mod> with the bytes that
 * the target mod's runtime resource view returns. Roots come from up to six ancestor directories
 * of each starting point, plus the immediate subdirectories of any ancestor that has Gradle build
 * or settings files. Each generated file produces one entry: a match when the bytes are equal or
 * the JSON parses to equal trees, otherwise a missing, different or read-failure state. Paths seen
 * in an earlier root are skipped in later ones, and the final entries are sorted by resource path.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Compares current datagen outputs with the effective resources exposed at runtime.
 *
 * <p>This examines a limited set of standard project locations near the server
 * directory and the working directory.</p>
 */
public final class GeneratedResourceIndex {

    /**
     * Resolved against every anchor directory and against the children of Gradle-looking anchors.
     */
    private static final String STANDARD_GENERATED_ROOT = "src/generated/resources";

    /**
     * READ_FAILED covers both a single unreadable file and a whole namespace directory that could
     * not be walked.
     */
    public enum State {
        MATCH,
        MISSING_AT_RUNTIME,
        DIFFERENT_AT_RUNTIME,
        READ_FAILED
    }

    public record Entry(
            String resourcePath,
            State state,
            String detail,
            String generatedSha256,
            String runtimeSha256
    ) {
        /**
         * Nulls become "" so entries for missing or failed files can leave hashes blank.
         */
        public Entry {
            resourcePath = resourcePath == null ? "" : resourcePath;
            detail = detail == null ? "" : detail;
            generatedSha256 = generatedSha256 == null ? "" : generatedSha256;
            runtimeSha256 = runtimeSha256 == null ? "" : runtimeSha256;
        }
    }

    private final boolean available;
    private final List<Entry> entries;
    private final String note;

    private GeneratedResourceIndex(boolean available, List<Entry> entries, String note) {
        this.available = available;
        this.entries = List.copyOf(entries);
        this.note = note == null ? "" : note;
    }

    /**
     * Roots are visited in discovery order, so when two roots contain the same resource path only
     * the first root's copy is compared. A single runtime view is shared by all roots, so every
     * file is compared with the same effective resources.
     */
    public static GeneratedResourceIndex capture(ScanContext context) {
        List<Path> roots = discoverGeneratedRoots(context);
        if (roots.isEmpty()) {
            return unavailable("No standard src/generated/resources source tree was found near the development run directory.");
        }

        PackagedAssetResources runtimeResources = new PackagedAssetResources(context.targetModId());
        List<Entry> entries = new ArrayList<>();
        Set<String> seenResourcePaths = new LinkedHashSet<>();
        for (Path root : roots) {
            collectNamespaceRoot(root, root.resolve("assets").resolve(context.targetModId()),
                    runtimeResources, entries, seenResourcePaths);
            collectNamespaceRoot(root, root.resolve("data").resolve(context.targetModId()),
                    runtimeResources, entries, seenResourcePaths);
        }
        // Sorting makes the output independent of root order and file-walk order.
        entries.sort(Comparator.comparing(Entry::resourcePath));
        return new GeneratedResourceIndex(true, entries,
                "Detected " + roots.size()
                        + " generated resource root(s).");
    }

    public boolean available() {
        return available;
    }

    public List<Entry> entries() {
        return entries;
    }

    public String note() {
        return note;
    }

    /**
     * A namespace directory that does not exist adds nothing, while a failure during the walk adds
     * one READ_FAILED entry for the whole namespace. Within a root, files are compared in sorted
     * path order.
     */
    private static void collectNamespaceRoot(Path generatedRoot, Path namespaceRoot,
                                             PackagedAssetResources runtimeResources,
                                             List<Entry> entries,
                                             Set<String> seenResourcePaths) {
        if (!Files.isDirectory(namespaceRoot)) {
            return;
        }
        try (Stream<Path> stream = Files.walk(namespaceRoot)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> !isDatagenCache(path))
                    .sorted()
                    .forEach(path -> compareFile(generatedRoot, path, runtimeResources, entries, seenResourcePaths));
        } catch (IOException exception) {
            // Reported relative to the generated root, for example "assets/mymod", to match the
            // form of file entries.
            String relativeNamespace = slashPath(generatedRoot.relativize(namespaceRoot));
            entries.add(new Entry(relativeNamespace, State.READ_FAILED,
                    "Could not enumerate generated resources under " + relativeNamespace + ": "
                            + safeMessage(exception), "", ""));
        }
    }

    private static void compareFile(Path generatedRoot, Path generatedFile,
                                    PackagedAssetResources runtimeResources,
                                    List<Entry> entries,
                                    Set<String> seenResourcePaths) {
        // The path relative to the generated root, for example
        // "assets/mymod/models/item/gem.json", is also the key for the runtime lookup, with
        // separators normalised to "/".
        String resourcePath = slashPath(generatedRoot.relativize(generatedFile));
        // The path is claimed before the read, so if a duplicate in a later root is unreadable it
        // is still skipped rather than reported.
        if (!seenResourcePaths.add(resourcePath)) {
            return;
        }
        byte[] generatedBytes;
        try {
            generatedBytes = Files.readAllBytes(generatedFile);
        } catch (IOException exception) {
            entries.add(new Entry(resourcePath, State.READ_FAILED,
                    "Could not read generated resource: " + safeMessage(exception), "", ""));
            return;
        }

        // An empty result means the runtime view has no resource at that path; the generated hash
        // is still recorded.
        Optional<byte[]> runtimeBytes = runtimeResources.readBytes(resourcePath);
        if (runtimeBytes.isEmpty()) {
            entries.add(new Entry(resourcePath, State.MISSING_AT_RUNTIME,
                    "Generated output exists, but the target mod's runtime resource view does not expose this path.",
                    shortSha256(generatedBytes), ""));
            return;
        }

        byte[] actualRuntimeBytes = runtimeBytes.get();
        // Both hashes are recorded even on a semantic match, so they can differ while the state
        // says MATCH.
        if (equivalent(resourcePath, generatedBytes, actualRuntimeBytes)) {
            entries.add(new Entry(resourcePath, State.MATCH,
                    "Generated output matches the target mod's runtime resource.",
                    shortSha256(generatedBytes), shortSha256(actualRuntimeBytes)));
        } else {
            entries.add(new Entry(resourcePath, State.DIFFERENT_AT_RUNTIME,
                    isJsonLike(resourcePath)
                            ? "Generated JSON and runtime JSON differ semantically."
                            : "Generated bytes and runtime bytes differ.",
                    shortSha256(generatedBytes), shortSha256(actualRuntimeBytes)));
        }
    }

    /**
     * Equal bytes decide at once. Otherwise only .json and .mcmeta files get a second chance, by
     * parsing both sides as UTF-8 JSON and comparing the trees, so differences such as whitespace
     * do not count. A parse failure on either side counts as a difference.
     */
    private static boolean equivalent(String resourcePath, byte[] generatedBytes, byte[] runtimeBytes) {
        if (Arrays.equals(generatedBytes, runtimeBytes)) {
            return true;
        }
        if (!isJsonLike(resourcePath)) {
            return false;
        }
        try {
            JsonElement generatedJson =
                    JsonParser.parseString(new String(generatedBytes, StandardCharsets.UTF_8));
            JsonElement runtimeJson =
                    JsonParser.parseString(new String(runtimeBytes, StandardCharsets.UTF_8));
            return generatedJson.equals(runtimeJson);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Case-insensitive, so ".JSON" also gets the semantic comparison and the JSON-specific
     * message.
     */
    private static boolean isJsonLike(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".json") || lower.endsWith(".mcmeta");
    }

    /**
     * Any path component named exactly ".cache", at any depth, excludes the file from comparison.
     */
    private static boolean isDatagenCache(Path path) {
        for (Path part : path) {
            if (".cache".equals(part.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Anchors are the server directory and the working directory, each with its parents; the
     * linked set drops overlaps and keeps the server chain first.
     */
    private static List<Path> discoverGeneratedRoots(ScanContext context) {
        LinkedHashSet<Path> roots = new LinkedHashSet<>();
        LinkedHashSet<Path> anchors = new LinkedHashSet<>();
        Path serverDirectory = context.server().getServerDirectory().toAbsolutePath().normalize();
        addParentChain(anchors, serverDirectory, 6);

        String userDir = System.getProperty("user.dir", "");
        if (!userDir.isBlank()) {
            addParentChain(anchors, Path.of(userDir).toAbsolutePath().normalize(), 6);
        }

        for (Path anchor : anchors) {
            addGeneratedRootIfPresent(roots, anchor.resolve(STANDARD_GENERATED_ROOT));
            // Only anchors with a Gradle build or settings file have their direct subdirectories
            // searched, one level deep.
            if (!looksLikeGradleProject(anchor)) {
                continue;
            }
            // If an anchor cannot be listed, its subdirectories are skipped and the search goes
            // on.
            try (Stream<Path> children = Files.list(anchor)) {
                children.filter(Files::isDirectory)
                        .forEach(child -> addGeneratedRootIfPresent(roots,
                                child.resolve(STANDARD_GENERATED_ROOT)));
            } catch (IOException ignored) {
            }
        }
        return List.copyOf(roots);
    }

    /**
     * Adds the start directory and up to maxDepth - 1 ancestors, stopping early at the filesystem
     * root. Example: /a/b with depth 6 adds /a/b, /a and /.
     */
    private static void addParentChain(Set<Path> anchors, Path start, int maxDepth) {
        Path current = start;
        for (int i = 0; i < maxDepth && current != null; i++, current = current.getParent()) {
            anchors.add(current);
        }
    }

    private static boolean looksLikeGradleProject(Path path) {
        return Files.isRegularFile(path.resolve("build.gradle"))
                || Files.isRegularFile(path.resolve("build.gradle.kts"))
                || Files.isRegularFile(path.resolve("settings.gradle"))
                || Files.isRegularFile(path.resolve("settings.gradle.kts"));
    }

    private static void addGeneratedRootIfPresent(Set<Path> roots, Path candidate) {
        if (Files.isDirectory(candidate)) {
            // Stored as absolute, normalised paths so the same tree reached from two anchors
            // counts as one root.
            roots.add(candidate.toAbsolutePath().normalize());
        }
    }

    private static String slashPath(Path path) {
        return path.toString().replace('\\', '/');
    }

    /**
     * Keeps the first 8 digest bytes as 16 lowercase hex characters, which is enough to tell
     * versions apart in a report. Example: a digest starting 0x0a 0xff gives "0aff" for those
     * bytes.
     */
    private static String shortSha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder builder = new StringBuilder(16);
            for (int i = 0; i < Math.min(8, digest.length); i++) {
                builder.append(String.format(Locale.ROOT, "%02x", digest[i] & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException impossible) {
            return "unavailable";
        }
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank, so
     * details are never empty.
     */
    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }

    private static GeneratedResourceIndex unavailable(String note) {
        return new GeneratedResourceIndex(false, List.of(), note);
    }
}
