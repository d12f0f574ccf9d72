/*
 * Checks two behaviours of RuleEngine. A rule that throws during evaluation becomes a warning
 * finding, and the rest of the rule list still runs. Asset rules yield nothing on a dedicated
 * server but run on an integrated one. Contexts are built for testmod on either the shared test
 * server or a server made over a temp directory.
 */
package com.galbemex.moddoctor.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galbemex.moddoctor.TestHost;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.rule.asset.MissingBlockstateDefinitionRule;
import com.galbemex.moddoctor.rule.registry.BlockItemRelationshipRule;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleEngineTest {
    private static ScanContext context(MinecraftServer server) {
        return new ScanContext("testmod", server, server.createCommandSourceStack());
    }

    @Test
    void ruleThatThrowsBecomesAnInternalWarningAndTheScanGoesOn() {
        // An anonymous rule whose evaluate always throws. Its id, category and default severity
        // are all the engine has to report about it.
        ModDoctorRule failing = new ModDoctorRule() {
            public String id() {
                return "MD-TEST-001";
            }

            public RuleCategory category() {
                return RuleCategory.REGISTRY;
            }

            public Severity defaultSeverity() {
                return Severity.ERROR;
            }

            public RuleCheckResult evaluate(ScanContext context) {
                throw new IllegalStateException("boom");
            }
        };

        // The failing rule comes first in the list, so a scan that stopped at the exception would
        // miss the registry finding.
        ScanResult result = RuleEngine.scan(context(TestHost.server()), List.of(failing, new BlockItemRelationshipRule()));

        // The internal finding takes the failing rule's place in the order, ahead of the
        // block-item finding.
        assertEquals(List.of("MD-INTERNAL-001", "MD-REGISTRY-001"), result.findings().stream().map(Finding::ruleId).toList());
        Finding internal = result.findings().get(0);
        // The internal finding is a WARNING even though the rule's default is ERROR. Its subject
        // is the failing rule's id, and its evidence is the exception's simple class name and
        // message.
        assertEquals(Severity.WARNING, internal.severity());
        assertEquals("MD-TEST-001", internal.subjectId());
        assertEquals("IllegalStateException: boom", internal.evidence());
    }

    @Test
    void assetRulesAreSkippedOnADedicatedServerAndRunOnAnIntegratedOne(@TempDir Path game) {
        ModDoctorRule blockstates = new MissingBlockstateDefinitionRule();

        // On the shared dedicated server, evaluateRule returns empty findings for the asset rule.
        List<Finding> dedicated = RuleEngine.evaluateRule(context(TestHost.server()), blockstates).findings();
        // Passing true builds an integrated server over the temp directory, so the asset rule does
        // run.
        List<Finding> integrated = RuleEngine.evaluateRule(context(new MinecraftServer(game, true)), blockstates).findings();

        assertEquals(List.of(), dedicated);
        // no_loot_block is the only testmod block the blockstate rule reports.
        assertEquals(List.of("testmod:no_loot_block"), integrated.stream().map(Finding::subjectId).toList());
    }
}
