/*
 * Loads a mod's English translation file from that mod's own packaged file and turns it into an
 * immutable key-to-text map with a status. loadEnglish finds the owning mod file, reads the
 * resource and parses it. Each failure returns an empty catalog marked MISSING or INVALID with a
 * readable detail, so callers never see an exception. containsNonBlank then answers lookups
 * against the captured entries.
 */
package com.galbemex.moddoctor.scan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public record LanguageCatalog(Status status, Map<String, String> entries, String detail) {
    public enum Status { PRESENT, MISSING, INVALID }

    public LanguageCatalog {
        // Map.copyOf makes the map unmodifiable but does not keep the insertion order built in
        // loadEnglish. It also rejects null keys and values, which cannot arise here because every
        // value is checked to be a string.
        entries = Map.copyOf(entries);
        detail = detail == null ? "" : detail;
    }

    public static LanguageCatalog loadEnglish(String modId) {
        String path = "assets/" + modId + "/lang/en_us.json";
        IModFileInfo fileInfo = ModList.get().getModFileById(modId);
        if (fileInfo == null) {
            return new LanguageCatalog(Status.MISSING, Map.of(), "No owning mod file was found for " + modId + ".");
        }

        byte[] bytes;
        try {
            // An I/O failure counts as INVALID, while a null result is treated below as the file
            // not being there.
            bytes = fileInfo.getFile().getContents().readFile(path);
        } catch (IOException exception) {
            return new LanguageCatalog(Status.INVALID, Map.of(), "Could not read " + path + ": " + safeMessage(exception));
        }
        if (bytes == null) {
            return new LanguageCatalog(Status.MISSING, Map.of(), "Resource not found: " + path);
        }

        try {
            JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                return new LanguageCatalog(Status.INVALID, Map.of(), path + " must contain a JSON object.");
            }
            JsonObject object = root.getAsJsonObject();
            Map<String, String> entries = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // A single non-string value, such as a number or nested object, rejects the whole
                // file rather than skipping that key.
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                    return new LanguageCatalog(Status.INVALID, Map.of(), "Translation key '" + entry.getKey() + "' in " + path + " is not a string.");
                }
                entries.put(entry.getKey(), value.getAsString());
            }
            return new LanguageCatalog(Status.PRESENT, entries, path);
        } catch (RuntimeException exception) {
            return new LanguageCatalog(Status.INVALID, Map.of(), "Could not parse " + path + ": " + safeMessage(exception));
        }
    }

    public boolean containsNonBlank(String translationKey) {
        String value = entries.get(translationKey);
        // A key mapped to empty or whitespace-only text counts as absent.
        return value != null && !value.isBlank();
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        // Falls back to the exception's simple class name when the message is null or blank.
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }
}
