/*
 * Reports texture references that do not resolve, as error-level findings. evaluate keeps only
 * MISSING_TEXTURE issues from the scan context's asset reference graph. For each one it builds the
 * expected .png path under the target mod's textures folder and passes that path to the finding.
 * stripNamespace removes the reference's namespace before the path is built.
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

public final class MissingTextureReferenceRule implements ModDoctorRule {

    public static final String ID = "MD-ASSET-003";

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
        // The path is always placed under the target mod id, not the reference's own namespace.
        // For example, mymod:block/ore with target mymod gives
        // assets/mymod/textures/block/ore.png.
        List<Finding> findings = context.assetReferenceGraph().issues().stream()
                .filter(issue -> issue.kind() == AssetIssue.Kind.MISSING_TEXTURE)
                .map(issue -> new Finding(
                        ID,
                        category(),
                        defaultSeverity(),
                        issue.subjectId(),
                        "Referenced texture is missing: " + issue.referencedValue(),
                        "Source=" + issue.sourcePath() + ". " + issue.detail(),
                        "assets/" + context.targetModId() + "/textures/" + stripNamespace(issue.referencedValue()) + ".png"))
                .toList();
        return new RuleCheckResult(0, findings);
    }

    /**
     * Returns the text after the first colon, so a:block/x becomes block/x. An id without a colon
     * passes through as is.
     */
    private static String stripNamespace(String id) {
        int separator = id.indexOf(':');
        return separator >= 0 ? id.substring(separator + 1) : id;
    }
}
