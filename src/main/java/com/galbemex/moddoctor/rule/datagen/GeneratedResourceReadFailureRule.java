/*
 * Reports parts of the generated resource output that could not be read, as warnings. evaluate
 * reads the scan context's generated resource index, returns empty when the index is unavailable,
 * and otherwise emits one finding for each READ_FAILED entry. The entry's detail is passed through
 * as the evidence unchanged.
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

public final class GeneratedResourceReadFailureRule implements ModDoctorRule {

    public static final String ID = "MD-DATAGEN-003";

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
        // An unavailable index yields no findings here, so read failures are reported only through
        // entries inside an available index.
        if (!index.available()) {
            return RuleCheckResult.empty();
        }
        List<Finding> findings = new ArrayList<>();
        for (GeneratedResourceIndex.Entry entry : index.entries()) {
            if (entry.state() != GeneratedResourceIndex.State.READ_FAILED) {
                continue;
            }
            findings.add(new Finding(
                    ID,
                    category(),
                    defaultSeverity(),
                    entry.resourcePath().isBlank() ? "src/generated/resources" : entry.resourcePath(),
                    "Mod Doctor could not read part of the generated resource output.",
                    entry.detail(),
                    "Check filesystem permissions and the generated resource tree, then run datagen again."));
        }
        return new RuleCheckResult(0, findings);
    }
}
