/*
 * Warns when a file under the generated resources directory is not exposed by the target mod at
 * runtime. evaluate reads the scan context's generated resource index and gives an empty result
 * when it is unavailable. Otherwise it emits one finding for each entry in state
 * MISSING_AT_RUNTIME. Each finding's evidence carries the resource path and the generated file's
 * hash; no runtime hash is included because no runtime copy exists.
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

public final class GeneratedResourceMissingAtRuntimeRule implements ModDoctorRule {

    public static final String ID = "MD-DATAGEN-001";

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
        // Returning empty when the index is unavailable means that a missing index produces no
        // warnings at all.
        if (!index.available()) {
            return RuleCheckResult.empty();
        }
        List<Finding> findings = new ArrayList<>();
        for (GeneratedResourceIndex.Entry entry : index.entries()) {
            // Only MISSING_AT_RUNTIME entries are taken; other states are left to the other
            // datagen rules.
            if (entry.state() != GeneratedResourceIndex.State.MISSING_AT_RUNTIME) {
                continue;
            }
            findings.add(new Finding(
                    ID,
                    category(),
                    defaultSeverity(),
                    entry.resourcePath(),
                    "Generated resource exists on disk but is not exposed by the target mod at runtime.",
                    "generatedRoot=src/generated/resources; resource=" + entry.resourcePath() + "; generatedSha256=" + entry.generatedSha256(),
                    "Ensure src/generated/resources is included in the mod's resource source set, or remove stale generated output if it is no longer used."));
        }
        return new RuleCheckResult(0, findings);
    }
}
