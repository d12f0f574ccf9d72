/*
 * Writes the CI summary to ci-summary.json in the report directory and returns the file path plus
 * a one-line copy of the same JSON for stdout. write covers a completed scan, with counts and
 * report locations. writeFatal records a failure with only status, target, exit code and message.
 * Both use schema 1, turn off HTML escaping and overwrite any earlier summary file.
 */
package com.galbemex.moddoctor.ci;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.galbemex.moddoctor.report.ScanReportFiles;
import com.galbemex.moddoctor.report.ScanReportWriter;
import com.galbemex.moddoctor.scan.ScanResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class CiSummaryWriter {
    /**
     * Pretty JSON goes to the file. The compact form stays on a single line, so it can follow a
     * log prefix.
     */
    private static final Gson PRETTY_GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();
    private static final Gson COMPACT_GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .create();

    private CiSummaryWriter() {
    }

    public static CiSummary write(
        MinecraftServer server,
        CiScanConfiguration configuration,
        ScanResult result,
        ScanReportFiles reportFiles,
        int exitCode
    ) throws IOException {
        // Status follows the runner's exit codes: 0 is PASS, 2 is ERROR, and any other code, such
        // as 1, is FAIL.
        String status = exitCode == 0 ? "PASS" : exitCode == 2 ? "ERROR" : "FAIL";
        JsonObject json = buildResultJson(configuration, result, status, exitCode);
        Path output = ScanReportWriter.reportDirectory(server).resolve("ci-summary.json");
        // The report directory is created first, since Files.writeString fails when the parent
        // directory is missing.
        Files.createDirectories(output.getParent());
        Files.writeString(output, PRETTY_GSON.toJson(json) + System.lineSeparator(), StandardCharsets.UTF_8);
        return new CiSummary(output, COMPACT_GSON.toJson(json));
    }

    public static CiSummary writeFatal(
        MinecraftServer server,
        String targetModId,
        String message,
        int exitCode
    ) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("schema", 1);
        json.addProperty("status", "ERROR");
        // Nulls are replaced, so the fatal JSON always carries a targetModId string and a message
        // string.
        json.addProperty("targetModId", targetModId == null ? "" : targetModId);
        json.addProperty("exitCode", exitCode);
        json.addProperty("message", message == null ? "Unknown CI failure" : message);
        Path output = ScanReportWriter.reportDirectory(server).resolve("ci-summary.json");
        Files.createDirectories(output.getParent());
        Files.writeString(output, PRETTY_GSON.toJson(json) + System.lineSeparator(), StandardCharsets.UTF_8);
        return new CiSummary(output, COMPACT_GSON.toJson(json));
    }

    private static JsonObject buildResultJson(
        CiScanConfiguration configuration,
        ScanResult result,
        String status,
        int exitCode
    ) {
        JsonObject root = new JsonObject();
        root.addProperty("schema", 1);
        root.addProperty("status", status);
        // targetModId is taken from the scan result, not from the configuration.
        root.addProperty("targetModId", result.targetModId());
        root.addProperty("failOn", configuration.failOn().name());
        root.addProperty("exitCode", exitCode);

        JsonObject summary = new JsonObject();
        summary.addProperty("checked", result.checkedCount());
        summary.addProperty("errors", result.errorCount());
        summary.addProperty("warnings", result.warningCount());
        summary.addProperty("info", result.infoCount());
        summary.addProperty("durationMs", result.durationMillis());
        root.add("summary", summary);

        JsonObject reports = new JsonObject();
        // Report locations are written as fixed relative paths, not resolved against the server
        // directory.
        reports.addProperty("latestText", "logs/moddoctor/latest.txt");
        reports.addProperty("latestJson", "logs/moddoctor/latest.json");
        reports.addProperty("ciSummary", "logs/moddoctor/ci-summary.json");
        root.add("reports", reports);
        return root;
    }

    public record CiSummary(Path path, String compactJson) {
    }
}
