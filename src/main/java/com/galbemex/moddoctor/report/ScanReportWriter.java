/*
 * Writes the result of one mod scan as a plain-text report and a JSON report under the server's
 * logs/moddoctor folder. write() first moves any scan-* report left at the top of that folder into
 * history/. It then writes both new reports into history/ under a timestamped name and copies them
 * over latest.txt and latest.json. Both builders take the same inputs: the scan result, the server
 * for version and environment, one captured timestamp so the two files agree, and buildRuleSummary
 * for the per-rule counts. Per-finding suggested checks and quick-fix hints come from the resolver
 * classes, and each format handles an empty result differently.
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class ScanReportWriter {
    /**
     * The file-name pattern uses underscores and dashes instead of spaces and colons so it is
     * legal in file names; Locale.ROOT keeps the formatting independent of the server's locale.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss_SSS", Locale.ROOT);
    /**
     * This is the human-readable form of the same instant, written inside both reports; its
     * millisecond precision matches the file name, so a report can be matched to its archived
     * file.
     */
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
    /**
     * Pretty printing keeps the JSON readable by hand, and disabling HTML escaping writes
     * characters such as <, > and & in messages literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private ScanReportWriter() {}

    /**
     * Resolves to <server dir>/logs/moddoctor as an absolute, normalized path and creates nothing,
     * so callers can show the folder before any report exists.
     */
    public static Path reportDirectory(MinecraftServer server) {
        return server.getServerDirectory().toAbsolutePath().normalize().resolve("logs").resolve("moddoctor");
    }

    /**
     * Order matters here: history must exist before old reports are moved into it, and the
     * archived pair must be written before it is copied, so latest.* always mirrors the newest
     * archived files. Any IOException propagates and stops the sequence at the failing step.
     */
    public static ScanReportFiles write(MinecraftServer server, ScanResult result) throws IOException {
        Path directory = reportDirectory(server);
        Path historyDirectory = directory.resolve("history");
        // createDirectories also creates logs/moddoctor itself, and it does nothing if both
        // folders already exist.
        Files.createDirectories(historyDirectory);

        // 直下に残っている scan-* レポートを履歴フォルダへ移動する。
        organizeExistingHistory(directory, historyDirectory);

        // One timestamp is captured and shared by the file name and both builders, so the archive
        // names and the two reports all show the same instant.
        LocalDateTime now = LocalDateTime.now();
        String timestamp = FILE_TIME.format(now);
        String safeModId = safeFilePart(result.targetModId());
        // The base name has the shape scan-<safe mod id>-<FILE_TIME>. Two scans of the same mod
        // within the same millisecond resolve to the same name, and the later write replaces the
        // earlier files.
        String baseName = "scan-" + safeModId + "-" + timestamp;

        Path archivedText = historyDirectory.resolve(baseName + ".txt");
        Path archivedJson = historyDirectory.resolve(baseName + ".json");
        Path latestText = directory.resolve("latest.txt");
        Path latestJson = directory.resolve("latest.json");

        // Both files are written as explicit UTF-8, so non-ASCII messages do not depend on the
        // platform default charset.
        Files.writeString(archivedText, buildTextReport(server, result, now), StandardCharsets.UTF_8);
        Files.writeString(archivedJson, buildJsonReport(server, result, now), StandardCharsets.UTF_8);

        // REPLACE_EXISTING overwrites the previous latest copy. Since latest.* never starts with
        // "scan-", the next sweep leaves these files in place.
        Files.copy(archivedText, latestText, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(archivedJson, latestJson, StandardCopyOption.REPLACE_EXISTING);

        return new ScanReportFiles(directory, latestText, latestJson, archivedText, archivedJson);
    }

    /**
     * Lists only the top level of the report folder. Entries are collected with toList() before
     * any move, so moving files does not disturb the open listing, which try-with-resources
     * closes. Directories, including history itself, fail isRegularFile and are skipped.
     */
    private static void organizeExistingHistory(Path directory, Path historyDirectory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            for (Path file : files.toList()) {
                if (!Files.isRegularFile(file)) {
                    continue;
                }

                String name = file.getFileName().toString();
                // For example, scan-foo-x.txt and scan-foo-x.json match, while latest.txt,
                // latest.json and any other file stay where they are.
                boolean archivedReport = name.startsWith("scan-")
                        && (name.endsWith(".txt") || name.endsWith(".json"));
                if (!archivedReport) {
                    continue;
                }

                // A file of the same name already in history is replaced.
                Files.move(file, historyDirectory.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static String buildTextReport(MinecraftServer server, ScanResult result, LocalDateTime now) {
        // The capacity guess is 4096 characters for the header and summary plus 256 per finding,
        // so 10 findings start at 6656; the builder still grows if that is exceeded.
        StringBuilder out = new StringBuilder(4096 + result.findings().size() * 256);

        out.append("MOD DOCTOR REPORT\n");
        out.append("Generated: ").append(DISPLAY_TIME.format(now)).append('\n');
        out.append("Target mod: ").append(result.targetModId()).append('\n');
        out.append("Minecraft: ").append(server.getServerVersion()).append('\n');
        out.append("NeoForge: ").append(modVersion("neoforge")).append('\n');
        out.append("Mod Doctor: ").append(modVersion("moddoctor")).append('\n');
        out.append("Environment: ").append(server.isSingleplayer() ? "singleplayer/integrated" : "dedicated/server").append('\n');
        out.append('\n');

        out.append("SUMMARY\n");
        out.append("Entries checked: ").append(result.checkedCount()).append('\n');
        out.append("Errors: ").append(result.errorCount()).append('\n');
        out.append("Warnings: ").append(result.warningCount()).append('\n');
        out.append("Info: ").append(result.infoCount()).append('\n');
        out.append("Scan duration: ").append(result.durationMillis()).append(" ms\n");

        // The rule table is printed only when there is at least one finding, because otherwise it
        // would hold nothing but its header row.
        if (!result.findings().isEmpty()) {
            out.append('\n');
            out.append("RULE SUMMARY\n");
            out.append("Rule ID | Errors | Warnings | Info | Total\n");
            for (RuleSummary summary : buildRuleSummary(result.findings())) {
                out.append(summary.ruleId())
                        .append(" | ").append(summary.errors())
                        .append(" | ").append(summary.warnings())
                        .append(" | ").append(summary.info())
                        .append(" | ").append(summary.total())
                        .append('\n');
            }
        }

        // With no findings the report ends here with "No findings.", and there is no FINDINGS
        // section or closing separator.
        if (result.findings().isEmpty()) {
            out.append('\n').append("No findings.\n");
            return out.toString();
        }

        out.append('\n');
        out.append("FINDINGS\n");
        for (int i = 0; i < result.findings().size(); i++) {
            Finding finding = result.findings().get(i);
            out.append('\n');
            out.append("============================================================\n");
            // Findings are numbered from 1 in ScanResult's list order, for example "#1 ERROR
            // <ruleId>", with the severity printed by the enum's default toString.
            out.append('#').append(i + 1).append(' ')
                    .append(finding.severity()).append(' ')
                    .append(finding.ruleId()).append('\n');
            out.append("Category: ").append(finding.category()).append('\n');
            out.append("Subject: ").append(finding.subjectId()).append('\n');
            out.append("Message: ").append(finding.message()).append('\n');
            // Finding turns a null evidence into "", so isBlank cannot fail here, and blank
            // evidence produces no line at all.
            if (!finding.evidence().isBlank()) {
                out.append("Evidence: ").append(finding.evidence()).append('\n');
            }
            // The resolvers return Optionals, so each of these lines appears only when a check or
            // hint exists for this finding.
            SuggestedCheckResolver.resolve(finding).ifPresent(check ->
                    out.append("Suggested check: ").append(check).append('\n')
            );
            QuickFixHintResolver.resolve(finding).ifPresent(hint -> {
                out.append("Quick Fix Hint: ").append(hint.action()).append('\n');
                // Blank target and example lines are dropped here, while the JSON report always
                // carries both fields.
                if (!hint.target().isBlank()) {
                    out.append("Quick Fix Target: ").append(hint.target()).append('\n');
                }
                if (!hint.example().isBlank()) {
                    out.append("Quick Fix Example: ").append(hint.example()).append('\n');
                }
            });
        }
        out.append("\n============================================================\n");
        return out.toString();
    }

    /**
     * Builds the machine-readable form from the same counts. Unlike the text form, it always
     * writes the ruleSummary and findings arrays, left empty when there are no findings, and it
     * adds an environment block.
     */
    private static String buildJsonReport(MinecraftServer server, ScanResult result, LocalDateTime now) {
        JsonObject root = new JsonObject();
        // JsonObject keeps insertion order, so keys appear in the output in the order they are
        // added here, starting with schema.
        root.addProperty("schema", 3);

        JsonObject metadata = new JsonObject();
        metadata.addProperty("generatedAt", DISPLAY_TIME.format(now));
        metadata.addProperty("targetModId", result.targetModId());
        metadata.addProperty("minecraftVersion", server.getServerVersion());
        metadata.addProperty("neoForgeVersion", modVersion("neoforge"));
        metadata.addProperty("modDoctorVersion", modVersion("moddoctor"));
        root.add("metadata", metadata);

        JsonObject summary = new JsonObject();
        summary.addProperty("checked", result.checkedCount());
        summary.addProperty("errors", result.errorCount());
        summary.addProperty("warnings", result.warningCount());
        summary.addProperty("info", result.infoCount());
        summary.addProperty("durationMs", result.durationMillis());
        root.add("summary", summary);

        JsonArray ruleSummary = new JsonArray();
        for (RuleSummary entry : buildRuleSummary(result.findings())) {
            JsonObject rule = new JsonObject();
            rule.addProperty("ruleId", entry.ruleId());
            rule.addProperty("errors", entry.errors());
            rule.addProperty("warnings", entry.warnings());
            rule.addProperty("info", entry.info());
            rule.addProperty("total", entry.total());
            ruleSummary.add(rule);
        }
        root.add("ruleSummary", ruleSummary);

        JsonObject environment = new JsonObject();
        // side is always "server"; the integrated/dedicated distinction goes in serverType.
        environment.addProperty("side", "server");
        environment.addProperty("serverType", server.isSingleplayer() ? "singleplayer/integrated" : "dedicated/server");
        root.add("environment", environment);

        JsonArray findings = new JsonArray();
        for (Finding finding : result.findings()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("ruleId", finding.ruleId());
            // Category and severity are stored by name(), for example "LOCALIZATION" and
            // "WARNING", so renaming an enum constant changes the JSON.
            entry.addProperty("category", finding.category().name());
            entry.addProperty("severity", finding.severity().name());
            entry.addProperty("subjectId", finding.subjectId());
            entry.addProperty("message", finding.message());
            // evidence and suggestedTarget are always present, as "" when empty, while the
            // suggestedCheck and quickFix keys appear only when a resolver returned a value.
            entry.addProperty("evidence", finding.evidence());
            entry.addProperty("suggestedTarget", finding.suggestedTarget());
            SuggestedCheckResolver.resolve(finding).ifPresent(check -> entry.addProperty("suggestedCheck", check));
            QuickFixHintResolver.resolve(finding).ifPresent(hint -> entry.add("quickFix", quickFixJson(hint)));
            findings.add(entry);
        }
        root.add("findings", findings);
        // The appended platform line separator (\n or \r\n) makes the file end with a newline.
        return GSON.toJson(root) + System.lineSeparator();
    }

    /**
     * Writes all four text fields of the hint, blank ones included, and writes automatic as false
     * for every hint.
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
     * Counts findings per rule id into int[3] slots {errors, warnings, info}, then sorts by total
     * descending and rule id ascending. For example, A ERROR, B WARNING, A INFO, B INFO, B INFO
     * gives A=[1,0,1] with total 2 and B=[0,1,2] with total 3, so B comes first. Because ties are
     * broken by id, the LinkedHashMap insertion order never decides the final order.
     */
    private static List<RuleSummary> buildRuleSummary(List<Finding> findings) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Finding finding : findings) {
            int[] values = counts.computeIfAbsent(finding.ruleId(), ignored -> new int[3]);
            // This switch statement has only these three cases, so a Severity constant added later
            // would match none of them and be left out of every count.
            switch (finding.severity()) {
                case ERROR -> values[0]++;
                case WARNING -> values[1]++;
                case INFO -> values[2]++;
            }
        }
        return counts.entrySet().stream()
                .map(entry -> new RuleSummary(entry.getKey(), entry.getValue()[0], entry.getValue()[1], entry.getValue()[2]))
                .sorted(Comparator.comparingInt(RuleSummary::total).reversed().thenComparing(RuleSummary::ruleId))
                .toList();
    }

    /**
     * This is one row of the rule table; total is computed rather than stored, so it always equals
     * the sum of the three counts.
     */
    private record RuleSummary(String ruleId, int errors, int warnings, int info) {
        int total() {
            return errors + warnings + info;
        }
    }

    /**
     * Reads the version of a loaded mod; an id that is absent from ModList gives "unknown" instead
     * of failing the report.
     */
    private static String modVersion(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * Lowercases with Locale.ROOT, then replaces each character outside a-z, 0-9, '.', '_' and '-'
     * with '_', so "Foo:Bar" becomes "foo_bar". A blank result falls back to "unknown", and a null
     * value throws.
     */
    private static String safeFilePart(String value) {
        String safe = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return safe.isBlank() ? "unknown" : safe;
    }
}
