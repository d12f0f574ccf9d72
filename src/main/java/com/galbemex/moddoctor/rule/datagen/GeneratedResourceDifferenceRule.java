/*
 * Warns when a generated resource and the copy the mod exposes at runtime have different contents.
 * evaluate reads the scan context's generated resource index and returns nothing when the index is
 * unavailable. Otherwise it walks every entry and emits one finding for each entry in state
 * DIFFERENT_AT_RUNTIME. Each finding's evidence carries both SHA-256 values so the mismatch can be
 * checked.
 */
package com.galbemex.moddoctor.rule.datagen;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.GeneratedResourceIndex;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.ArrayList;
import java.util.List;

public final class GeneratedResourceDifferenceRule implements ModDoctorRule {

    public static final String ID = "MD-DATAGEN-002";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.DATAGEN;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        GeneratedResourceIndex index = context.generatedResourceIndex();
        // Without an available index there is nothing to compare, so the rule reports no findings
        // instead of guessing.
        if (!index.available()) {
            return RuleCheckResult.empty();
        }
        List<Finding> findings = new ArrayList<>();
        for (GeneratedResourceIndex.Entry entry : index.entries()) {
            // Entries in any other state belong to the sibling datagen rules, which keeps the
            // three rules from reporting the same entry twice.
            if (entry.state() != GeneratedResourceIndex.State.DIFFERENT_AT_RUNTIME) {
                continue;
            }
            // The finding's subject is the resource path, and its last argument is fixed
            // remediation text pointing at stale duplicate copies in other resource roots.
            findings.add(new Finding(
                    ID,
                    category(),
                    defaultSeverity(),
                    entry.resourcePath(),
                    "Runtime resource differs from the current generated output.",
                    entry.detail() + " resource=" + entry.resourcePath() + "; generatedSha256=" + entry.generatedSha256() + "; runtimeSha256=" + entry.runtimeSha256(),
                    "Check for a duplicate/stale copy in src/main/resources or another resource source root, then regenerate data and rebuild."));
        }
        return new RuleCheckResult(0, findings);
    }
}
