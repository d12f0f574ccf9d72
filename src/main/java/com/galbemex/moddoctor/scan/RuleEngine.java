/*
 * Applies rules to a scan context. evaluateRule is the single-rule path, used both by scan, which
 * runs and times a whole list at once, and by the batch scanner, which calls it one rule per step.
 * It skips disabled rules, and asset rules when the server is not singleplayer. It applies any
 * configured severity override to every finding, and it turns an exception from a rule into one
 * internal warning finding so that a failing rule does not abort the scan.
 */
package com.galbemex.moddoctor.scan;

import com.galbemex.moddoctor.Config;
import com.galbemex.moddoctor.ModDoctor;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class RuleEngine {
    private RuleEngine() {
    }

    public static ScanResult scan(ScanContext context, List<ModDoctorRule> rules) {
        long startedAt = System.nanoTime();
        List<Finding> findings = new ArrayList<>();
        int checkedCount = 0;
        for (ModDoctorRule rule : rules) {
            RuleCheckResult result = evaluateRule(context, rule);
            checkedCount += result.checkedCount();
            findings.addAll(result.findings());
        }
        return new ScanResult(context.targetModId(), checkedCount, System.nanoTime() - startedAt, findings);
    }

    public static RuleCheckResult evaluateRule(ScanContext context, ModDoctorRule rule) {
        // A disabled rule counts zero checked entries and no findings.
        if (Config.isRuleDisabled(rule.id())) {
            return RuleCheckResult.empty();
        }
        // Asset rules are skipped when the server is not singleplayer, with the same empty result
        // as a disabled rule.
        if (!context.server().isSingleplayer() && rule.category() == RuleCategory.ASSET) {
            return RuleCheckResult.empty();
        }
        try {
            RuleCheckResult result = rule.evaluate(context);
            Optional<Severity> severityOverride = Config.severityOverrideFor(rule.id());
            // Without an override, or with no findings, the rule's own result is returned; in both
            // branches the checked count is kept.
            if (severityOverride.isEmpty() || result.findings().isEmpty()) {
                return result;
            }
            List<Finding> adjusted = result.findings().stream()
                    .map(finding -> finding.withSeverity(severityOverride.get()))
                    .toList();
            return new RuleCheckResult(result.checkedCount(), adjusted);
        } catch (Exception exception) {
            ModDoctor.LOGGER.error("Mod Doctor rule {} failed while scanning {}", rule.id(), context.targetModId(), exception);
            return new RuleCheckResult(0, List.of(new Finding(
                    "MD-INTERNAL-001",
                    RuleCategory.INTERNAL,
                    Severity.WARNING,
                    rule.id(),
                    "Mod Doctor failed to execute a rule.",
                    exception.getClass().getSimpleName() + ": " + safeMessage(exception),
                    "Rule " + rule.id())));
        }
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        // Unlike the other helpers it falls back to fixed text, because the class name is already
        // placed before the message in the finding's detail.
        return message == null || message.isBlank() ? "No exception message" : message;
    }

}
