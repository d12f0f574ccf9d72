/*
 * Per-mod reader that memoizes files read from the mod's own packaged file. The owning mod file is
 * looked up once in the constructor. readBytes and exists share a byte cache keyed by path.
 * readJsonObject keeps a separate cache of parse results marked PRESENT, MISSING or INVALID with a
 * detail text. Both caches store failures as well, so asking again for an absent path does not
 * read the file again.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public final class PackagedAssetResources {
    private final String modId;
    private final IModFileInfo fileInfo;
    /**
     * Absence is stored as Optional.empty because computeIfAbsent records nothing when the mapping
     * function returns null.
     */
    private final Map<String, Optional<byte[]>> byteCache = new HashMap<>();
    private final Map<String, JsonDocument> jsonCache = new HashMap<>();

    public PackagedAssetResources(String modId) {
        this.modId = modId;
        // Null when no mod file owns the id; every later load then reports absence.
        this.fileInfo = ModList.get().getModFileById(modId);
    }

    public String modId() {
        return modId;
    }

    public boolean exists(String path) {
        return readBytes(path).isPresent();
    }

    public Optional<byte[]> readBytes(String path) {
        // Callers receive the cached array itself, so they must not modify it or later reads will
        // see the change.
        return byteCache.computeIfAbsent(path, this::loadBytes);
    }

    public JsonDocument readJsonObject(String path) {
        // Does not use byteCache, so a path read both as bytes and as JSON is read from the file
        // twice.
        return jsonCache.computeIfAbsent(path, this::loadJsonObject);
    }

    private Optional<byte[]> loadBytes(String path) {
        if (fileInfo == null) {
            return Optional.empty();
        }
        try {
            byte[] bytes = fileInfo.getFile().getContents().readFile(path);
            return Optional.ofNullable(bytes);
        } catch (IOException exception) {
            // Read errors become empty here, the same as a missing file; readJsonObject keeps the
            // two cases apart.
            return Optional.empty();
        }
    }

    private JsonDocument loadJsonObject(String path) {
        if (fileInfo == null) {
            return JsonDocument.missing("No owning mod file was found for " + modId + ".");
        }

        byte[] bytes;
        try {
            bytes = fileInfo.getFile().getContents().readFile(path);
        } catch (IOException exception) {
            return JsonDocument.invalid("Could not read " + path + ": " + safeMessage(exception));
        }
        if (bytes == null) {
            return JsonDocument.missing("Resource not found in owning mod file: " + path);
        }

        try {
            JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                return JsonDocument.invalid(path + " must contain a JSON object.");
            }
            return JsonDocument.present(root.getAsJsonObject());
        } catch (RuntimeException exception) {
            return JsonDocument.invalid("Could not parse " + path + ": " + safeMessage(exception));
        }
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }

    /**
     * object is non-null only when status is PRESENT.
     */
    public record JsonDocument(Status status, JsonObject object, String detail) {
        public enum Status { PRESENT, MISSING, INVALID }

        public JsonDocument {
            // A null detail becomes an empty string so callers can print it directly.
            detail = detail == null ? "" : detail;
        }

        public static JsonDocument present(JsonObject object) {
            return new JsonDocument(Status.PRESENT, object, "");
        }

        public static JsonDocument missing(String detail) {
            return new JsonDocument(Status.MISSING, null, detail);
        }

        public static JsonDocument invalid(String detail) {
            return new JsonDocument(Status.INVALID, null, detail);
        }
    }
}
