/*
 * Reports runtime tags that resolve to no members as INFO findings, but only when the standalone
 * empty-tag setting is on. Tags come from the index already held by the scan context rather than
 * from a new capture. The result count is the number of indexed tags whether or not reporting is
 * enabled.
 */
package com.galbemex.moddoctor.rule.tag;

import com.galbemex.moddoctor.Config;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TagRuntimeIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports empty runtime-resolved tags only when the user opts into standalone
 * empty-tag reporting.
 */
public final class EmptyResolvedTagRule implements ModDoctorRule {
    public static final String ID = "MD-TAG-001";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.TAG;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.INFO;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        TagRuntimeIndex index = context.tagRuntimeIndex();
        // With the setting off, the rule still returns the tag count, so the count does not depend
        // on the setting.
        if (!Config.reportStandaloneEmptyTags()) {
            return new RuleCheckResult(index.size(), List.of());
        }

        List<Finding> findings = new ArrayList<>();
        for (TagRuntimeIndex.TagSnapshot tag : index.tags()) {
            // Only a member count of exactly zero is reported; a tag with one or more resolved
            // entries is skipped.
            if (tag.memberCount() != 0) {
                continue;
            }

            // Each finding is keyed by the tag id, and the evidence names the registry and the
            // zero count.
            findings.add(new Finding(
                    ID,
                    category(),
                    defaultSeverity(),
                    tag.id().toString(),
                    "Runtime tag resolves to zero entries, but no breakage is proven.",
                    "Registry=" + tag.registryName() + "; tag=#" + tag.id() + "; resolvedEntries=0",
                    "If this tag is intended to be populated, verify its datapack entries. "
                            + "Otherwise this INFO can be ignored or standalone empty-tag reporting can remain disabled."));
        }

        return new RuleCheckResult(index.size(), findings);
    }
}
