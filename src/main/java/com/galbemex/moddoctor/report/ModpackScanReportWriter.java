/*
 * Writes the combined modpack scan report as plain text and as pretty-printed JSON. write builds
 * both documents from one list of per-mod ScanResults, stamped with a single LocalDateTime. It
 * saves them under history and then copies them over the modpack-latest files. The text and JSON
 * builders each compute the same totals and version metadata, and both consult
 * SuggestedCheckResolver and QuickFixHintResolver for each finding. The two formats therefore stay
 * in step only if they are edited together. ModpackScanReportFiles returns every written path to
 * the caller.
 */
package com.galbemex.moddoctor.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.quickfix.QuickFixHint;
import com.galbemex.moddoctor.rule.quickfix.QuickFixHintResolver;
import com.galbemex.moddoctor.rule.quickfix.SuggestedCheckResolver;
import com.galbemex.moddoctor.scan.ScanResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class ModpackScanReportWriter {
    /**
     * The file-name stamp avoids colons, which Windows does not allow in file names. Its
     * millisecond field separates reports written within the same second.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss_SSS", Locale.ROOT);
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
    /**
     * Pretty printing keeps the JSON readable by hand. With HTML escaping disabled, characters
     * such as <, > and = stay literal instead of becoming Unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private ModpackScanReportWriter() {
    }

    public static ModpackScanReportFiles write(MinecraftServer server, List<ScanResult> results, long durationNanos) throws IOException {
        Path directory = ScanReportWriter.reportDirectory(server);
        Path historyDirectory = directory.resolve("history");
        // This also creates the report directory if it is missing, and does nothing when history
        // already exists.
        Files.createDirectories(historyDirectory);

        // The time is read once, so the file names, the Generated line and generatedAt all show
        // the same instant.
        LocalDateTime now = LocalDateTime.now();
        String timestamp = FILE_TIME.format(now);
        Path archivedText = historyDirectory.resolve("modpack-scan-" + timestamp + ".txt");
        Path archivedJson = historyDirectory.resolve("modpack-scan-" + timestamp + ".json");
        Path latestText = directory.resolve("modpack-latest.txt");
        Path latestJson = directory.resolve("modpack-latest.json");

        // The archives are written first and the latest copies are made only after both succeed.
        // If a write throws, the modpack-latest files keep the previous scan and the IOException
        // reaches the caller, possibly leaving a lone archived text file.
        Files.writeString(archivedText, buildTextReport(server, results, durationNanos, now), StandardCharsets.UTF_8);
        Files.writeString(archivedJson, buildJsonReport(server, results, durationNanos, now), StandardCharsets.UTF_8);
        // REPLACE_EXISTING is needed because the latest files already exist after the first run;
        // without it, every later scan would fail with FileAlreadyExistsException.
        Files.copy(archivedText, latestText, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(archivedJson, latestJson, StandardCopyOption.REPLACE_EXISTING);

        return new ModpackScanReportFiles(directory, latestText, latestJson, archivedText, archivedJson);
    }

    private static String buildTextReport(MinecraftServer server, List<ScanResult> results, long durationNanos, LocalDateTime now) {
        // The totals are summed as longs across all mods: results with 120 and 80 checked entries
        // print Entries checked: 200.
        long checked = results.stream().mapToLong(ScanResult::checkedCount).sum();
        long errors = results.stream().mapToLong(ScanResult::errorCount).sum();
        long warnings = results.stream().mapToLong(ScanResult::warningCount).sum();
        long info = results.stream().mapToLong(ScanResult::infoCount).sum();

        StringBuilder out = new StringBuilder(8 * 1024);
        out.append("MOD DOCTOR MODPACK REPORT\n");
        out.append("Generated: ").append(DISPLAY_TIME.format(now)).append('\n');
        out.append("Minecraft: ").append(server.getServerVersion()).append('\n');
        out.append("NeoForge: ").append(modVersion("neoforge")).append('\n');
        out.append("Mod Doctor: ").append(modVersion("moddoctor")).append('\n');
        out.append("Environment: ").append(server.isSingleplayer() ? "singleplayer/integrated" : "dedicated/server").append("\n\n");

        out.append("SUMMARY\n");
        out.append("Mods scanned: ").append(results.size()).append('\n');
        out.append("Entries checked: ").append(checked).append('\n');
        out.append("Errors: ").append(errors).append('\n');
        out.append("Warnings: ").append(warnings).append('\n');
        out.append("Info: ").append(info).append('\n');
        // Wall time is the caller's duration, not the sum of the per-mod Scan ms values. Integer
        // division truncates, so 2_999_999 ns prints as 2 ms.
        out.append("Total wall time: ").append(durationNanos / 1_000_000L).append(" ms").append('\n');
        out.append('\n');

        out.append("MOD SUMMARY\n");
        out.append("Mod ID | Checked | Errors | Warnings | Info | Scan ms\n");
        for (ScanResult result : results) {
            out.append(result.targetModId()).append(" | ")
                    .append(result.checkedCount()).append(" | ")
                    .append(result.errorCount()).append(" | ")
                    .append(result.warningCount()).append(" | ")
                    .append(result.infoCount()).append(" | ")
                    .append(result.durationMillis()).append('\n');
        }

        // When no mod has findings, the report ends after the table with No findings. and no
        // closing separator.
        boolean hasFindings = results.stream().anyMatch(scanResult -> !scanResult.findings().isEmpty());
        if (!hasFindings) {
            out.append("\nNo findings.\n");
            return out.toString();
        }

        out.append("\nFINDINGS\n");
        for (ScanResult result : results) {
            // Mods without findings are left out of this section, though they still appear in the
            // summary table.
            if (result.findings().isEmpty()) {
                continue;
            }
            out.append("\n############################################################\n");
            out.append("MOD: ").append(result.targetModId()).append('\n');
            // Numbering restarts at #1 for each mod, so a finding is identified by its mod and
            // number together.
            for (int i = 0; i < result.findings().size(); i++) {
                Finding finding = result.findings().get(i);
                out.append("\n============================================================\n");
                out.append('#').append(i + 1).append(' ')
                        .append(finding.severity()).append(' ')
                        .append(finding.ruleId()).append('\n');
                out.append("Category: ").append(finding.category()).append('\n');
                out.append("Subject: ").append(finding.subjectId()).append('\n');
                out.append("Message: ").append(finding.message()).append('\n');
                // Blank evidence is left out of the text, but the JSON entry always carries the
                // evidence field.
                if (!finding.evidence().isBlank()) {
                    out.append("Evidence: ").append(finding.evidence()).append('\n');
                }
                // Either resolver may return empty, and then its line is not written.
                SuggestedCheckResolver.resolve(finding).ifPresent(check -> out.append("Suggested check: ").append(check).append('\n'));
                QuickFixHintResolver.resolve(finding).ifPresent(hint -> appendQuickFix(out, hint));
            }
        }
        out.append("\n============================================================\n");
        return out.toString();
    }

    private static String buildJsonReport(MinecraftServer server, List<ScanResult> results, long durationNanos, LocalDateTime now) {
        JsonObject root = new JsonObject();
        // These fixed header fields come before the metadata, so a reader can check the layout
        // version and report kind first.
        root.addProperty("schema", 2);
        root.addProperty("type", "modpack");

        JsonObject metadata = new JsonObject();
        metadata.addProperty("generatedAt", DISPLAY_TIME.format(now));
        metadata.addProperty("minecraftVersion", server.getServerVersion());
        metadata.addProperty("neoForgeVersion", modVersion("neoforge"));
        metadata.addProperty("modDoctorVersion", modVersion("moddoctor"));
        metadata.addProperty("serverType", server.isSingleplayer() ? "singleplayer/integrated" : "dedicated/server");
        root.add("metadata", metadata);

        // These sums repeat the text report's arithmetic, so both formats show the same totals for
        // the same input.
        long checked = results.stream().mapToLong(ScanResult::checkedCount).sum();
        long errors = results.stream().mapToLong(ScanResult::errorCount).sum();
        long warnings = results.stream().mapToLong(ScanResult::warningCount).sum();
        long info = results.stream().mapToLong(ScanResult::infoCount).sum();

        JsonObject summary = new JsonObject();
        summary.addProperty("modsScanned", results.size());
        summary.addProperty("checked", checked);
        summary.addProperty("errors", errors);
        summary.addProperty("warnings", warnings);
        summary.addProperty("info", info);
        summary.addProperty("durationMs", durationNanos / 1_000_000L);
        root.add("summary", summary);

        JsonArray mods = new JsonArray();
        for (ScanResult result : results) {
            JsonObject mod = new JsonObject();
            mod.addProperty("modId", result.targetModId());

            JsonObject modSummary = new JsonObject();
            modSummary.addProperty("checked", result.checkedCount());
            modSummary.addProperty("errors", result.errorCount());
            modSummary.addProperty("warnings", result.warningCount());
            modSummary.addProperty("info", result.infoCount());
            modSummary.addProperty("durationMs", result.durationMillis());
            mod.add("summary", modSummary);

            JsonArray findings = new JsonArray();
            for (Finding finding : result.findings()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("ruleId", finding.ruleId());
                // Category and severity are written with name(), while the text report appends
                // their string form.
                entry.addProperty("category", finding.category().name());
                entry.addProperty("severity", finding.severity().name());
                entry.addProperty("subjectId", finding.subjectId());
                entry.addProperty("message", finding.message());
                entry.addProperty("evidence", finding.evidence());
                // suggestedTarget appears only in the JSON; the text report has no line for it.
                entry.addProperty("suggestedTarget", finding.suggestedTarget());
                SuggestedCheckResolver.resolve(finding).ifPresent(check -> entry.addProperty("suggestedCheck", check));
                QuickFixHintResolver.resolve(finding).ifPresent(hint -> entry.add("quickFix", quickFixJson(hint)));
                findings.add(entry);
            }
            mod.add("findings", findings);
            mods.add(mod);
        }
        root.add("mods", mods);
        // The platform line separator makes the file end with a newline, like the text report.
        return GSON.toJson(root) + System.lineSeparator();
    }

    /**
     * The action is always printed; the target and example lines appear only when they are not
     * blank.
     */
    private static void appendQuickFix(StringBuilder out, QuickFixHint hint) {
        out.append("Quick Fix Hint: ").append(hint.action()).append('\n');
        if (!hint.target().isBlank()) {
            out.append("Quick Fix Target: ").append(hint.target()).append('\n');
        }
        if (!hint.example().isBlank()) {
            out.append("Quick Fix Example: ").append(hint.example()).append('\n');
        }
    }

    /**
     * Unlike the text form, all four hint fields are always written, blank or not, and automatic
     * is always false.
     */
    private static JsonObject quickFixJson(QuickFixHint hint) {
        JsonObject object = new JsonObject();
        object.addProperty("kind", hint.kind());
        object.addProperty("action", hint.action());
        object.addProperty("target", hint.target());
        object.addProperty("example", hint.example());
        object.addProperty("automatic", false);
        return object;
    }

    /**
     * Reads the loaded mod's version string, or gives unknown when no mod with that id is loaded.
     */
    private static String modVersion(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * Paths returned by write: the report directory, the two modpack-latest copies and the two
     * timestamped history files.
     */
    public record ModpackScanReportFiles(
            Path directory,
            Path latestText,
            Path latestJson,
            Path archivedText,
            Path archivedJson
    ) {
    }
}
