/*
 * Reads the JSON reports kept in the logs/moddoctor folder under the working directory into
 * ClientScanReport objects, and opens that folder in the desktop file browser. loadLatest reads a
 * single-mod report that has a top-level findings array. loadModpackLatest flattens the findings
 * nested under each entry of a mods array into one list and builds the target label itself. Both
 * loaders throw IOException for a missing file, unparseable JSON, a non-object root or a missing
 * metadata, summary or list section. Individual fields are read leniently through the private
 * helpers, which turn absent or JSON null values into "", 0 or false.
 */
package com.galbemex.moddoctor.client.report;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ClientScanReportLoader {
    private ClientScanReportLoader() {
    }

    /**
     * Resolves from the user.dir system property, falling back to "." when it is unset. The result
     * is made absolute and normalized, so error messages and the folder opener get a full path;
     * for example, a working directory of /game gives /game/logs/moddoctor.
     */
    public static Path reportDirectory() {
        return Path.of(System.getProperty("user.dir", ".")).toAbsolutePath().normalize()
                .resolve("logs").resolve("moddoctor");
    }

    public static Path latestJson() {
        return reportDirectory().resolve("latest.json");
    }

    public static ClientScanReport loadLatest() throws IOException {
        Path path = latestJson();
        // A missing path, or a directory at that path, is reported as an IOException carrying the
        // resolved path instead of being left to fail inside readString.
        if (!Files.isRegularFile(path)) {
            throw new IOException("No local Mod Doctor report exists at " + path);
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
        } catch (RuntimeException exception) {
            // Gson reports malformed JSON with unchecked exceptions; wrapping them gives callers a
            // single IOException path for parse failures.
            throw new IOException("latest.json is not valid JSON", exception);
        }
        if (!parsed.isJsonObject()) {
            throw new IOException("latest.json root is not a JSON object");
        }
        JsonObject root = parsed.getAsJsonObject();
        JsonObject metadata = object(root, "metadata");
        JsonObject summary = object(root, "summary");
        JsonArray rawFindings = array(root, "findings");
        // Entries that are not JSON objects are skipped silently, so the resulting list can be
        // shorter than the array.
        List<ClientScanReport.ClientFinding> findings = new ArrayList<>(rawFindings.size());
        for (JsonElement element : rawFindings) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject finding = element.getAsJsonObject();
            findings.add(new ClientScanReport.ClientFinding(
                    string(finding, "ruleId"), string(finding, "category"),
                    string(finding, "severity"), string(finding, "subjectId"),
                    string(finding, "message"), string(finding, "evidence"),
                    suggestedCheck(finding), quickFix(finding)
            ));
        }
        // Counters absent from summary default to 0. A present value that is not numeric goes
        // through Gson's getAsInt or getAsLong, which can throw NumberFormatException; that
        // exception is not wrapped as an IOException.
        return new ClientScanReport(
                string(metadata, "targetModId"), string(metadata, "generatedAt"),
                string(metadata, "minecraftVersion"), string(metadata, "neoForgeVersion"),
                string(metadata, "modDoctorVersion"), integer(summary, "checked"),
                longValue(summary, "errors"), longValue(summary, "warnings"),
                longValue(summary, "info"), longValue(summary, "durationMs"), findings
        );
    }

    public static Path modpackLatestJson() {
        return reportDirectory().resolve("modpack-latest.json");
    }

    public static ClientScanReport loadModpackLatest() throws IOException {
        Path path = modpackLatestJson();
        if (!Files.isRegularFile(path)) {
            throw new IOException("No local Mod Doctor modpack report exists at " + path);
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
        } catch (RuntimeException exception) {
            throw new IOException("modpack-latest.json is not valid JSON", exception);
        }
        if (!parsed.isJsonObject()) {
            throw new IOException("modpack-latest.json root is not a JSON object");
        }
        JsonObject root = parsed.getAsJsonObject();
        JsonObject metadata = object(root, "metadata", "modpack-latest.json");
        JsonObject summary = object(root, "summary", "modpack-latest.json");
        JsonArray mods = array(root, "mods", "modpack-latest.json");
        // There is no initial capacity because the total number of nested findings is not known
        // until every mod has been walked.
        List<ClientScanReport.ClientFinding> findings = new ArrayList<>();
        for (JsonElement modElement : mods) {
            if (!modElement.isJsonObject()) {
                continue;
            }
            JsonObject mod = modElement.getAsJsonObject();
            String modId = string(mod, "modId");
            // A mod with no findings array, or with a non-array value in that field, adds nothing
            // instead of failing the whole load.
            JsonElement findingsElement = mod.get("findings");
            if (findingsElement == null || !findingsElement.isJsonArray()) {
                continue;
            }
            for (JsonElement findingElement : findingsElement.getAsJsonArray()) {
                if (!findingElement.isJsonObject()) {
                    continue;
                }
                JsonObject finding = findingElement.getAsJsonObject();
                String subject = string(finding, "subjectId");
                // Prefixing the mod id keeps findings from different mods apart in one flat list.
                // For example, modId "examplemod" and subject "block/foo" give "examplemod •
                // block/foo"; a blank modId leaves the subject unchanged.
                findings.add(new ClientScanReport.ClientFinding(
                        string(finding, "ruleId"), string(finding, "category"),
                        string(finding, "severity"),
                        modId.isBlank() ? subject : modId + " • " + subject,
                        string(finding, "message"), string(finding, "evidence"),
                        suggestedCheck(finding), quickFix(finding)
                ));
            }
        }
        // The modpack file has no targetModId, so the label is built from the mod count. A count
        // of 12 gives "FULL MODPACK • 12 mods", while 0, a negative value or a missing field gives
        // just "FULL MODPACK".
        int modsScanned = integer(summary, "modsScanned");
        return new ClientScanReport(
                modsScanned > 0 ? "FULL MODPACK • " + modsScanned + " mods" : "FULL MODPACK",
                string(metadata, "generatedAt"),
                string(metadata, "minecraftVersion"), string(metadata, "neoForgeVersion"),
                string(metadata, "modDoctorVersion"), integer(summary, "checked"),
                longValue(summary, "errors"), longValue(summary, "warnings"),
                longValue(summary, "info"), longValue(summary, "durationMs"), findings
        );
    }

    public static void openReportDirectory() throws IOException {
        Path directory = reportDirectory();
        // Creating the directory first means the opener is never given a path that does not exist,
        // even before any report has been written.
        Files.createDirectories(directory);
        // Lowercasing with Locale.ROOT keeps the match independent of the user's locale. For
        // example, "Windows 10" selects explorer.exe, "Mac OS X" selects open, and any other name
        // falls through to xdg-open.
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String absolutePath = directory.toString();
        ProcessBuilder processBuilder;
        if (osName.contains("win")) {
            processBuilder = new ProcessBuilder("explorer.exe", absolutePath);
        } else if (osName.contains("mac")) {
            processBuilder = new ProcessBuilder("open", absolutePath);
        } else {
            processBuilder = new ProcessBuilder("xdg-open", absolutePath);
        }
        // The process is started but not waited on. Only a failure to launch the command surfaces,
        // as an IOException from start().
        processBuilder.start();
    }

    /**
     * A value made only of whitespace counts as blank, so "  " also falls through to
     * suggestedTarget.
     */
    private static String suggestedCheck(JsonObject finding) {
        String explicit = string(finding, "suggestedCheck");
        if (!explicit.isBlank()) {
            return explicit;
        }
        // Fall back to the suggestedTarget field when suggestedCheck is absent or blank.
        return string(finding, "suggestedTarget");
    }

    /**
     * Returns the shared EMPTY instance when quickFix is missing or is not an object. The
     * automatic flag is true only when that field is present, non-null and reads as true.
     */
    private static ClientScanReport.QuickFix quickFix(JsonObject finding) {
        JsonElement element = finding.get("quickFix");
        if (element == null || !element.isJsonObject()) {
            return ClientScanReport.QuickFix.EMPTY;
        }
        JsonObject object = element.getAsJsonObject();
        return new ClientScanReport.QuickFix(
                string(object, "kind"),
                string(object, "action"),
                string(object, "target"),
                string(object, "example"),
                bool(object, "automatic")
        );
    }

    /**
     * The two-argument overloads name latest.json in their error messages; the modpack loader
     * calls the three-argument forms so the messages name its own file.
     */
    private static JsonObject object(JsonObject parent, String name) throws IOException {
        return object(parent, name, "latest.json");
    }

    private static JsonObject object(JsonObject parent, String name,
                                     String fileName) throws IOException {
        JsonElement element = parent.get(name);
        if (element == null || !element.isJsonObject()) {
            throw new IOException(fileName + " is missing object '" + name + "'");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonObject parent, String name) throws IOException {
        return array(parent, name, "latest.json");
    }

    private static JsonArray array(JsonObject parent, String name,
                                   String fileName) throws IOException {
        JsonElement element = parent.get(name);
        if (element == null || !element.isJsonArray()) {
            throw new IOException(fileName + " is missing array '" + name + "'");
        }
        return element.getAsJsonArray();
    }

    /**
     * A JSON number such as 3 comes back as "3", because Gson's getAsString converts primitives to
     * text.
     */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int integer(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private static long longValue(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0L : element.getAsLong();
    }
}
