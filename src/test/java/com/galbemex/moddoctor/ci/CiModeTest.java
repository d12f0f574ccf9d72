/*
 * Covers CI mode. A launch with moddoctor.ci.target set scans that mod, prints a
 * MOD_DOCTOR_CI_SUMMARY line followed by JSON, writes the same JSON to ci-summary.json and exits
 * with the result. Setup errors exit with 2, and a --client launch ignores CI mode. In-process
 * tests check how CiScanConfiguration.loadIfEnabled reads the three system properties and how each
 * CiFailThreshold judges a ScanResult. The AfterEach hook clears the properties, because system
 * properties are JVM-wide and would reach later tests.
 */
package com.galbemex.moddoctor.ci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.TestHost;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ScanResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CiModeTest {
    @AfterEach
    void clearProperties() {
        List.of("moddoctor.ci.enabled", "moddoctor.ci.target", "moddoctor.ci.failOn").forEach(System::clearProperty);
    }

    @Test
    void ciScanPrintsItsSummaryAndExitsWithTheResult(@TempDir Path game) {
        // Only the target property is passed, and the run still scans, so setting a target alone
        // turns CI mode on.
        TestHost.Run run = TestHost.launch(game, List.of("-Dmoddoctor.ci.target=TestMod"), "");

        // Exit code 1 means a failed check. The 8 errors fail under the default ERROR threshold.
        assertEquals(1, run.exitCode(), run.output());
        String line = run.output().lines().filter(text -> text.startsWith("MOD_DOCTOR_CI_SUMMARY ")).findFirst().orElseThrow();
        JsonObject summary = JsonParser.parseString(line.substring("MOD_DOCTOR_CI_SUMMARY ".length())).getAsJsonObject();
        assertEquals("FAIL", summary.get("status").getAsString());
        assertEquals("testmod", summary.get("targetModId").getAsString());
        assertEquals(8, summary.getAsJsonObject("summary").get("errors").getAsInt());
        // The printed JSON and the saved file must hold the same object.
        assertEquals(summary, JsonParser.parseString(TestHost.read(game.resolve("logs/moddoctor/ci-summary.json"))));
    }

    @Test
    void setupFailuresExitWithTwoAndIntegratedSessionsAreLeftRunning(@TempDir Path game) {
        // An unknown target is a setup error: exit code 2 and an ERROR status line that carries a
        // message.
        TestHost.Run unknown = TestHost.launch(game, List.of("-Dmoddoctor.ci.target=nosuchmod"), "");
        assertEquals(2, unknown.exitCode(), unknown.output());
        assertTrue(unknown.output().contains("\"status\":\"ERROR\",\"targetModId\":\"nosuchmod\",\"exitCode\":2,\"message\":\"Unknown target mod id 'nosuchmod'.\""), unknown.output());

        // The client run needs "stop" to end. It exits 0 and prints no summary, so the CI property
        // is left unused in an integrated session.
        TestHost.Run client = TestHost.launch(game, List.of("-Dmoddoctor.ci.target=testmod"), "stop\n", "--client");
        assertEquals(0, client.exitCode(), client.output());
        assertFalse(client.output().contains("MOD_DOCTOR_CI_SUMMARY"), client.output());
    }

    @Test
    void configurationComesFromPropertiesAndRejectsBadValues() {
        assertEquals(Optional.empty(), CiScanConfiguration.loadIfEnabled());

        System.setProperty("moddoctor.ci.enabled", "yes");
        // With enabled set to "yes" but no target, loading fails. Once a target is added the same
        // "yes" loads, so the missing target is what is rejected.
        assertThrows(IllegalArgumentException.class, CiScanConfiguration::loadIfEnabled);
        System.setProperty("moddoctor.ci.target", " MyMod ");
        // The target is trimmed and lower-cased, and failOn defaults to ERROR when it is absent.
        assertEquals(new CiScanConfiguration("mymod", CiFailThreshold.ERROR), CiScanConfiguration.loadIfEnabled().orElseThrow());
        System.setProperty("moddoctor.ci.failOn", "warning");
        assertEquals(CiFailThreshold.WARNING, CiScanConfiguration.loadIfEnabled().orElseThrow().failOn());
        System.setProperty("moddoctor.ci.failOn", "sometimes");
        assertThrows(IllegalArgumentException.class, CiScanConfiguration::loadIfEnabled);

        // The record constructor itself rejects a one-letter id, an id starting with a digit and
        // an id with a hyphen.
        for (String invalid : List.of("a", "9mod", "my-mod")) {
            assertThrows(IllegalArgumentException.class, () -> new CiScanConfiguration(invalid, null));
        }
    }

    @Test
    void eachThresholdFailsOnItsSeverityOrWorse() {
        // Each result holds one finding with a zero duration. Only the severity differs between
        // the two.
        ScanResult warningOnly = new ScanResult("mod", 1, 0, List.of(
                new Finding("MD-X", RuleCategory.REGISTRY, Severity.WARNING, "mod:x", "message", null, null)));
        ScanResult infoOnly = new ScanResult("mod", 1, 0, List.of(
                new Finding("MD-X", RuleCategory.REGISTRY, Severity.INFO, "mod:x", "message", null, null)));

        // A threshold fails on findings at its own level or worse: ERROR passes a lone warning,
        // and INFO fails on a lone info finding.
        assertFalse(CiFailThreshold.ERROR.shouldFail(warningOnly));
        assertTrue(CiFailThreshold.WARNING.shouldFail(warningOnly));
        assertFalse(CiFailThreshold.WARNING.shouldFail(infoOnly));
        assertTrue(CiFailThreshold.INFO.shouldFail(infoOnly));
        // NONE does not fail even with a warning, and a blank value parses to the default ERROR.
        assertFalse(CiFailThreshold.NONE.shouldFail(warningOnly));
        assertEquals(CiFailThreshold.ERROR, CiFailThreshold.parse(" "));
    }
}
