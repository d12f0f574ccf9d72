/*
 * Reports block models that are drawn through the MODEL render path but have no packaged
 * blockstate file, at warning level. evaluate keeps only MISSING_BLOCKSTATE_DEFINITION issues from
 * the scan context's asset reference graph and maps each one to a finding. The issue's source path
 * is used both as the expected file in the evidence and as the finding's location.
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

public final class MissingBlockstateDefinitionRule implements ModDoctorRule {

    public static final String ID = "MD-ASSET-005";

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
        // In each of these issues the source path is the expected blockstate location rather than
        // an existing file, which is why the evidence labels it Expected.
        List<Finding> findings = context.assetReferenceGraph().issues().stream()
                .filter(issue -> issue.kind() == AssetIssue.Kind.MISSING_BLOCKSTATE_DEFINITION)
                .map(issue -> new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        issue.subjectId(),
                        "Packaged blockstate definition is missing for a MODEL-rendered block.",
                        "Expected=" + issue.sourcePath() + ". " + issue.detail(),
                        issue.sourcePath()))
                .toList();
        return new RuleCheckResult(0, findings);
    }
}
