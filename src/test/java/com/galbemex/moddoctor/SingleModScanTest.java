/*
 * Runs single-mod scans at the dedicated console of a child JVM. Checks the printed summary, the
 * refusal for an unknown id, the JSON and text reports with their version field, and that an older
 * report in the folder is moved into history.
 */
package com.galbemex.moddoctor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SingleModScanTest {
    @Test
    void scanTypedAtTheDedicatedConsoleReportsAndArchives(@TempDir Path game) throws Exception {
        // A report already in the folder before the launch. The assertions below expect the save
        // to move it into history.
        Path reports = game.resolve("logs/moddoctor");
        Files.createDirectories(reports);
        Files.writeString(reports.resolve("scan-old-report.txt"), "older scan");

        // "TestMod" in mixed case is expected to report as testmod, so the id is matched without
        // regard to case.
        TestHost.Run run = TestHost.launch(game, List.of(), "/moddoctor scan TestMod\n/moddoctor scan nosuchmod\nstop\n");

        assertTrue(run.output().contains("MOD DOCTOR • testmod"), run.output());
        assertTrue(run.output().contains("Errors: 8 | Warnings: 4 | Info: 0"), run.output());
        assertTrue(run.output().contains("Report saved: logs/moddoctor/latest.txt"), run.output());
        assertTrue(run.output().contains("[failure] Mod Doctor: unknown mod id 'nosuchmod'."), run.output());
        JsonObject report = JsonParser.parseString(TestHost.read(reports.resolve("latest.json"))).getAsJsonObject();
        assertEquals(8, report.getAsJsonObject("summary").get("errors").getAsInt());
        assertEquals("1.0.0", report.getAsJsonObject("metadata").get("modDoctorVersion").getAsString());
        // Dedicated servers skip the ASSET rules.
        assertFalse(TestHost.read(reports.resolve("latest.txt")).contains("MD-ASSET-"));
        assertTrue(TestHost.read(reports.resolve("latest.txt")).contains("Mod Doctor: 1.0.0"));
        // The planted file keeps its name when it is moved into history.
        assertTrue(Files.exists(reports.resolve("history/scan-old-report.txt")));
        try (Stream<Path> history = Files.list(reports.resolve("history"))) {
            // Three entries: the older report plus two more added by this launch.
            assertEquals(3, history.count());
        }
    }
}
