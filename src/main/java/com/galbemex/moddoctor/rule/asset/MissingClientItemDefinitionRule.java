/*
 * Reports model ids that have no packaged client item definition, as warnings. evaluate keeps only
 * MISSING_CLIENT_ITEM_DEFINITION issues from the scan context's asset reference graph and maps
 * each one to a finding. The message names the referenced model id, and the evidence adds a fixed
 * caveat because this check alone cannot prove the model is absent at runtime.
 */
package com.galbemex.moddoctor.rule.asset;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.AssetIssue;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.List;

public final class MissingClientItemDefinitionRule implements ModDoctorRule {

    public static final String ID = "MD-ASSET-004";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.ASSET;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        // The evidence appends the caveat after the issue detail, so a custom or programmatic
        // model path is reported as a warning that stays inconclusive rather than as a confirmed
        // error.
        List<Finding> findings = context.assetReferenceGraph().issues().stream()
                .filter(issue -> issue.kind() == AssetIssue.Kind.MISSING_CLIENT_ITEM_DEFINITION)
                .map(issue -> new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        issue.subjectId(),
                        "Packaged client item definition is missing for model id " + issue.referencedValue() + ".",
                        issue.detail() + " A final runtime model was not confirmed as present; if the client probe is unavailable, custom/programmatic model paths remain inconclusive.",
                        issue.sourcePath()))
                .toList();
        return new RuleCheckResult(0, findings);
    }
}
