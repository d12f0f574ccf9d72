/*
 * Checks that the common config file is written with its defaults on the first launch and followed
 * on the next one, and that disabled rules and severity overrides match without regard to case,
 * with the later entry winning. The first test launches a child JVM twice over the same game
 * folder and edits the file between the two launches. The second test sets the Config values
 * in-process. The AfterEach hook empties both lists again, because the values are static and would
 * otherwise carry into other in-process tests.
 */
package com.galbemex.moddoctor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.rule.Severity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @AfterEach
    void restoreDefaults() {
        Config.DISABLED_RULES.set(List.of());
        Config.SEVERITY_OVERRIDES.set(List.of());
    }

    @Test
    void configFileIsWrittenWithDefaultsAndFollowedAtTheNextStart(@TempDir Path game) throws Exception {
        // This first launch only stops, so the file holds nothing but defaults before it is edited
        // below.
        TestHost.launch(game, List.of(), "stop\n");
        Path file = game.resolve("config/moddoctor-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("# Rule IDs that Mod Doctor should skip, for example MD-LOOT-001.\ndisabledRules = []"), written);
        assertTrue(written.contains("reportStandaloneEmptyTags = false"), written);

        // The edits mix in a lower-case rule id, an empty id and an override with an unknown
        // level. The assertions below expect MD-LOOT-001 to be skipped and MD-LOOT-002 still to
        // report as ERROR, so the unknown level is not applied.
        Files.writeString(file, written
                .replace("disabledRules = []", "disabledRules = [\"md-loot-001\", \"\"]")
                .replace("severityOverrides = []", "severityOverrides = [\"MD-FLUID-001=info\", \"MD-LOOT-002=sometimes\"]")
                .replace("reportStandaloneEmptyTags = false", "reportStandaloneEmptyTags = true"));
        TestHost.Run run = TestHost.launch(game, List.of(), "/moddoctor scan testmod\nstop\n");

        // Against the default 8/4/0 (see SingleModScanTest), the 12 findings become 7+3+2. The
        // disable drops one finding, the FLUID override moves one to INFO, and the standalone
        // empty tag adds one INFO.
        assertTrue(run.output().contains("Errors: 7 | Warnings: 3 | Info: 2"), run.output());
        String report = TestHost.read(game.resolve("logs/moddoctor/latest.txt"));
        assertFalse(report.contains("MD-LOOT-001"), report);
        assertTrue(report.contains("INFO MD-FLUID-001") && report.contains("ERROR MD-LOOT-002"), report);
        assertTrue(report.contains("INFO MD-TAG-001\nCategory: TAG\nSubject: testmod:empty_gems"), report);
    }

    @Test
    void rulesAndOverridesMatchWithoutRegardToCaseAndTheLaterEntryWins() {
        Config.DISABLED_RULES.set(List.of("md-loot-001"));
        // The first entry shows that spaces around the key and the level are trimmed. The second
        // entry names the same rule and replaces it. "MD-B" has no '=' and is expected to give no
        // override.
        Config.SEVERITY_OVERRIDES.set(List.of(" md-a = info ", "MD-A=ERROR", "MD-B"));

        assertTrue(Config.isRuleDisabled("MD-LOOT-001"));
        assertFalse(Config.isRuleDisabled("MD-LOOT-002"));
        assertEquals(Optional.of(Severity.ERROR), Config.severityOverrideFor("md-a"));
        assertEquals(Optional.empty(), Config.severityOverrideFor("MD-B"));
        // When no override applies, severityFor returns the default it was given.
        assertEquals(Severity.WARNING, Config.severityFor("MD-B", Severity.WARNING));
    }
}
