/*
 * Runs full scans of the test mods with every registered rule, then checks the JSON reports the
 * two writers archive. Scans go through RuleEngine on the shared test server. Each writer's result
 * gives an archivedJson path, which is read back and parsed with Gson, so the assertions see the
 * file as written. The single-mod test pins the rule ranking and each finding's quick fix. The
 * modpack test pins the totals across two mods and checks that each mod keeps its own findings.
 */
package com.galbemex.moddoctor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galbemex.moddoctor.TestHost;
import com.galbemex.moddoctor.rule.RuleRegistry;
import com.galbemex.moddoctor.scan.RuleEngine;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.ScanResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ReportWritersTest {
    /**
     * Runs every rule from RuleRegistry over one mod id, as a real scan does, so the report holds
     * the findings the rule tests pin one rule at a time.
     */
    private static ScanResult scan(String modId) {
        MinecraftServer server = TestHost.server();
        return RuleEngine.scan(new ScanContext(modId, server, server.createCommandSourceStack()), RuleRegistry.all());
    }

    private static JsonObject read(Path file) {
        // getAsJsonObject fails the test if the file's top-level JSON value is not an object.
        return JsonParser.parseString(TestHost.read(file)).getAsJsonObject();
    }

    @Test
    void singleModJsonRanksRulesByCountAndGivesEachFindingAQuickFix() throws Exception {
        JsonObject report = read(ScanReportWriter.write(TestHost.server(), scan("testmod")).archivedJson());

        List<String> rules = new ArrayList<>();
        report.getAsJsonArray("ruleSummary").forEach(rule -> rules.add(rule.getAsJsonObject().get("ruleId").getAsString()));
        // MD-LANG-002 has two findings; the rules with one follow by id.
        assertEquals(List.of("MD-LANG-002", "MD-FLUID-001", "MD-FLUID-002", "MD-FLUID-003", "MD-FLUID-004", "MD-LOOT-001",
                "MD-LOOT-002", "MD-LOOT-003", "MD-RECIPE-001", "MD-RECIPE-002", "MD-REGISTRY-001"), rules);
        // Every finding must carry a non-blank action and target and be marked not automatic, not
        // just the first one.
        for (JsonElement finding : report.getAsJsonArray("findings")) {
            JsonObject quickFix = finding.getAsJsonObject().getAsJsonObject("quickFix");
            assertFalse(quickFix.get("action").getAsString().isBlank(), finding.toString());
            assertFalse(quickFix.get("target").getAsString().isBlank(), finding.toString());
            assertFalse(quickFix.get("automatic").getAsBoolean());
        }
        // Index 1 pins where the nameless item's missing-key finding lands in the report's
        // findings order.
        JsonObject nameless = report.getAsJsonArray("findings").get(1).getAsJsonObject();
        assertEquals("testmod:nameless", nameless.get("subjectId").getAsString());
        assertEquals("assets/testmod/lang/en_us.json", nameless.getAsJsonObject("quickFix").get("target").getAsString());
        // The example is a ready line for the English file: the missing key with a placeholder
        // value.
        assertEquals("\"item.testmod.nameless\": \"TODO\"", nameless.getAsJsonObject("quickFix").get("example").getAsString());
    }

    @Test
    void modpackJsonTotalsTheModsAndKeepsEachOnesFindings() throws Exception {
        // The scans are handed over in this order, so mods[0] is testmod and mods[1] is plainmod.
        JsonObject report = read(ModpackScanReportWriter.write(TestHost.server(), List.of(scan("testmod"), scan("plainmod")), 0).archivedJson());

        JsonObject summary = report.getAsJsonObject("summary");
        assertEquals(2, summary.get("modsScanned").getAsInt());
        // plainmod's only finding is its missing English file, a warning. So testmod supplies all
        // 8 errors and 4 of the 5 warnings.
        assertEquals(8, summary.get("errors").getAsInt());
        assertEquals(5, summary.get("warnings").getAsInt());
        JsonObject plainmod = report.getAsJsonArray("mods").get(1).getAsJsonObject();
        assertEquals("plainmod", plainmod.get("modId").getAsString());
        // plainmod's single finding sits first in its own list, not in a merged one.
        JsonObject finding = plainmod.getAsJsonArray("findings").get(0).getAsJsonObject();
        assertEquals("MD-LANG-001", finding.get("ruleId").getAsString());
        assertEquals("WARNING", finding.get("severity").getAsString());
        // The target is the file alone, without the full stop of the sentence it was taken from.
        assertEquals("assets/plainmod/lang/en_us.json", finding.getAsJsonObject("quickFix").get("target").getAsString());
    }
}
