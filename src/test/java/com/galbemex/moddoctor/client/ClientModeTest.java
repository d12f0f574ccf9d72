/*
 * Drives client-mode jobs typed at the console of a --client launch in a child JVM: the results
 * and modpack-results commands, openlogs, an integrated scan with asset rules and client probes,
 * and the config screen's Save. The helpers read the child's output. screens turns each "Screen: "
 * line into the screen's class name or "none", plus the text from the .txt file next to its image.
 * fakeOpener puts a recording xdg-open first on PATH. findings flattens latest.json into lines.
 * The tests read one Screen line per console step that is sent, in order, so adding or removing a
 * step shifts every later index.
 */
package com.galbemex.moddoctor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.TestHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client-mode jobs typed at the console of `run --client` in a child JVM. Clicks follow the
 * screens' layout at 854x480 (results rows from y 102 every 23 px; config rows from y 112 every 46).
 */
class ClientModeTest {
    /** Each line "Screen: ..." as the screen's class name (or none) followed by the text it drew. */
    private static List<String> screens(TestHost.Run run) {
        List<String> screens = new ArrayList<>();
        for (String line : run.output().lines().filter(line -> line.startsWith("Screen: ")).toList()) {
            // A line with one part has no image. With two parts, the second is a .png path, and
            // the drawn text is read from the .txt file with the same base name.
            String[] parts = line.substring(8).split(" -> ");
            screens.add(parts.length == 1 ? parts[0]
                    : parts[0] + "\n" + TestHost.read(Path.of(parts[1].replace(".png", ".txt"))));
        }
        return screens;
    }

    /** A stand-in for the OS opener, first on the child's PATH, that writes down what it opens. */
    private static Map<String, String> fakeOpener(Path bin) throws Exception {
        Files.createDirectories(bin);
        Path script = bin.resolve("xdg-open");
        // A shell script that appends its first argument to opened.txt at an absolute path inside
        // bin.
        Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"" + bin.resolve("opened.txt") + "\"\n");
        assertTrue(script.toFile().setExecutable(true));
        // Putting bin first lets this script shadow any system xdg-open. The colon separator and
        // the sh script assume a POSIX host.
        return Map.of("PATH", bin + ":" + System.getenv("PATH"));
    }

    private static String opened(Path bin) throws Exception {
        Path record = bin.resolve("opened.txt");
        // Polls up to 100 times at 50 ms, about 5 s, because the opener runs on its own. It
        // returns "" if nothing was recorded.
        for (int i = 0; i < 100 && !Files.exists(record); i++) {
            Thread.sleep(50);
        }
        return Files.exists(record) ? Files.readString(record).trim() : "";
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), part + " in:\n" + text);
        }
    }

    /** The report's findings as "RULE SEVERITY SUBJECT EVIDENCE". */
    private static String findings(Path game) {
        JsonElement report = JsonParser.parseString(TestHost.read(game.resolve("logs/moddoctor/latest.json")));
        // The findings are joined with a newline before, between and after, so a pattern such as
        // "\nMD-X " matches only at the start of a finding.
        return StreamSupport.stream(report.getAsJsonObject().getAsJsonArray("findings").spliterator(), false)
                .map(JsonElement::getAsJsonObject).map(f -> f.get("ruleId").getAsString() + " " + f.get("severity").getAsString()
                        + " " + f.get("subjectId").getAsString() + " " + f.get("evidence").getAsString())
                .collect(Collectors.joining("\n", "\n", "\n"));
    }

    @Test
    void resultsCommandOpensTheLatestReportAndReturnsToThePreviousScreen(@TempDir Path game) throws Exception {
        Path bin = game.resolve("bin");
        // The steps after the scan are: open results over the config screen, then click at y 112
        // in the first row (rows begin at 102 and are 23 px tall), the Errors filter, the
        // open-folder button at 700,462, and Escape (key 256).
        TestHost.Run run = TestHost.launch(game, List.of(), fakeOpener(bin), String.join("\n",
                "/moddoctorresults", "config moddoctor", "/moddoctor scan testmod", "/moddoctorresults",
                "click 100 112", "click 120 82", "click 700 462", "key 256", "stop"), "--client");

        // The child reports resolved paths, so the expected folder is resolved the same way before
        // it is compared.
        Path reports = game.toRealPath().resolve("logs/moddoctor");
        assertHas(run.output(), "[failure] Mod Doctor: No local Mod Doctor report exists at " + reports.resolve("latest.json"));
        List<String> screens = screens(run);
        assertEquals("none", screens.get(0));
        assertHas(screens.get(3), "ModDoctorResultsScreen\nMOD DOCTOR • testmod\nChecked: ", "Finding Details");
        // The first row selected shows its detail; the Errors filter leaves no warning row.
        assertHas(screens.get(4), "Category: ", "Subject: ", "Quick Fix Hint");
        assertHas(screens.get(5), "\nERROR MD-ASSET-001 • testmod:broken");
        assertFalse(screens.get(5).contains("\nWARNING MD-"), screens.get(5));
        // The click at 700,462 handed the reports folder to the opener.
        assertEquals(reports.toString(), opened(bin));
        // Escape goes back to the config screen the command was typed over.
        assertTrue(screens.get(7).startsWith("ModDoctorConfigScreen\n"), screens.get(7));
    }

    @Test
    void modpackResultsCommandOpensTheFullScanReport(@TempDir Path game) throws Exception {
        // The #await waits for the clickable line printed when the batch ends, so the second
        // results command finds the modpack report.
        TestHost.Run run = TestHost.launch(game, List.of(), String.join("\n",
                "/moddoctormodpackresults", "/moddoctor scan", "#await [Open modpack results]",
                "/moddoctormodpackresults", "click 790 462", "stop"), "--client");

        assertHas(run.output(), "[failure] Mod Doctor: No local Mod Doctor modpack report exists at "
                + game.toRealPath().resolve("logs/moddoctor/modpack-latest.json"), "[Open modpack results] (click: /moddoctormodpackresults)");
        List<String> screens = screens(run);
        assertEquals(List.of("none", "none"), screens.subList(0, 2));
        // Modpack rows put the mod id between the rule and the subject.
        assertHas(screens.get(2), "MOD DOCTOR • FULL MODPACK • ", "\nERROR MD-ASSET-001 • testmod • testmod:broken");
        // Close, with no screen before it.
        assertEquals("none", screens.get(3));
    }

    @Test
    void openlogsStartsTheOpenerOnTheIntegratedServerOnly(@TempDir Path game) throws Exception {
        Path bin = game.resolve("bin");
        Map<String, String> path = fakeOpener(bin);
        Path reports = game.toRealPath().resolve("logs/moddoctor");

        // On the dedicated server openlogs only names the server path and never runs the opener.
        // The client launch opens the folder and creates it.
        TestHost.Run dedicated = TestHost.launch(game, List.of(), path, "/moddoctor openlogs\nstop\n");
        assertHas(dedicated.output(), "[failure] Mod Doctor: logs are stored on the server at " + reports + ".");
        assertFalse(Files.exists(bin.resolve("opened.txt")));

        TestHost.Run client = TestHost.launch(game, List.of(), path, "/moddoctor openlogs\nstop\n", "--client");
        assertFalse(client.output().contains("[failure]"), client.output());
        assertEquals(reports.toString(), opened(bin));
        assertTrue(Files.isDirectory(reports));
    }

    @Test
    void integratedScanRunsAssetRulesAndTheClientProbes(@TempDir Path game) {
        TestHost.Run run = TestHost.launch(game, List.of(), "/moddoctor scan testmod\nstop\n", "--client");

        List<String> lines = run.output().lines().toList();
        // The line just before the first "Screen: none" must be the clickable link that the scan
        // printed.
        assertEquals("[Open results screen] (click: /moddoctorresults)", lines.get(lines.indexOf("Screen: none") - 1), run.output());
        // Only these menu and entity findings: the probes saw the screen and renderer TestModClient registers.
        String findings = findings(game);
        assertHas(findings, "\nMD-ASSET-001 ERROR testmod:broken ", "\nMD-ASSET-002 ERROR testmod:gadget ",
                "\nMD-ASSET-003 ERROR testmod:painted ", "\nMD-ASSET-005 WARNING testmod:no_loot_block ",
                "\nMD-ASSET-004 WARNING testmod:widget Resource not found in owning mod file: assets/testmod/items/widget.json Runtime model probe=missing.",
                "\nMD-MENU-001 WARNING testmod:orphan_menu ", "\nMD-ENTITY-001 WARNING testmod:invisible_mob ");
        // Splitting on the pattern gives one more piece than there are matches, so this asserts
        // exactly two MENU or ENTITY findings.
        assertEquals(2, findings.split("\nMD-(MENU|ENTITY)-").length - 1, findings);
    }

    @Test
    void configScreenSavesWhatTheNextScanFollows(@TempDir Path game) {
        // Config rows start at y 112 and are 46 px tall. y 180 lands in the second row,
        // MD-REGISTRY-001, and y 318 in the fifth (296..342), whose severity button two clicks
        // take from Default to WARNING. 380,88 toggles standalone empty tags and 790,464 saves.
        // The first Escape discards the toggle made before it.
        String console = String.join("\n",
                "config moddoctor", "click 600 180", "key 256", "config moddoctor",
                "click 600 180", "click 700 318", "click 700 318", "click 380 88", "click 790 464",
                "/moddoctor scan testmod", "stop");
        TestHost.Run run = TestHost.launch(game, List.of(), console, "--client");

        List<String> screens = screens(run);
        // screens.get(1) is the state after the first toggle: the row shows Disabled and the edit
        // is pending.
        assertHas(screens.get(1), "\nDisabled\n", "Unsaved changes");
        // Escape dropped the edit: the screen opens again as saved.
        assertEquals("none", screens.get(2));
        assertFalse(screens.get(3).contains("\nDisabled\n") || screens.get(3).contains("Unsaved changes"), screens.get(3));
        assertHas(screens.get(7), "Severity: WARNING", "Standalone Empty Tags: ON");
        assertEquals("none", screens.get(8));

        String findings = findings(game);
        assertFalse(findings.contains("\nMD-REGISTRY-001 "), findings);
        // The saved override turns MD-ASSET-001 into a WARNING, and the standalone-tags switch
        // adds the MD-TAG-001 info finding.
        assertHas(findings, "\nMD-ASSET-001 WARNING ", "\nMD-TAG-001 INFO ");
        assertHas(TestHost.read(game.resolve("config/moddoctor-common.toml")), "disabledRules = [\"MD-REGISTRY-001\"]",
                "severityOverrides = [\"MD-ASSET-001=WARNING\"]", "reportStandaloneEmptyTags = true");
    }
}
