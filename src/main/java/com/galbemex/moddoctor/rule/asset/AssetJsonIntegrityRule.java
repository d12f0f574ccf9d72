/*
 * Reports asset issues whose JSON could not be parsed or whose resource identifier is malformed,
 * as error-level findings under one rule ID. evaluate reads every issue from the scan context's
 * asset reference graph, keeps those two kinds, and turns each into a finding. The message is
 * chosen by kind, and the evidence text is built by evidence.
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

public final class AssetJsonIntegrityRule implements ModDoctorRule {

    public static final String ID = "MD-ASSET-001";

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
        return Severity.ERROR;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        // Other issue kinds are left to the sibling asset rules, so each kept issue yields exactly
        // one finding here. An empty issue list gives an empty findings list.
        List<Finding> findings = context.assetReferenceGraph().issues().stream()
                .filter(issue -> issue.kind() == AssetIssue.Kind.INVALID_JSON
                        || issue.kind() == AssetIssue.Kind.INVALID_REFERENCE)
                .map(issue -> new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        issue.subjectId(),
                        issue.kind() == AssetIssue.Kind.INVALID_JSON
                                ? "Asset JSON is unreadable or malformed."
                                : "Asset contains an invalid resource identifier.",
                        evidence(issue),
                        issue.sourcePath()))
                .toList();
        return new RuleCheckResult(0, findings);
    }

    private static String evidence(AssetIssue issue) {
        // A blank referenced value drops the Reference part. With source a.json, detail x and an
        // empty reference, the result is "Source=a.json. x"; with reference m:b it is
        // "Source=a.json. Reference=m:b. x".
        String reference = issue.referencedValue().isBlank() ? "" : " Reference=" + issue.referencedValue() + ".";
        return "Source=" + issue.sourcePath() + "." + reference + " " + issue.detail();
    }
}
