/*
 * Outcome of one rule: a checked count that is never negative and an unmodifiable copy of its
 * findings, where List.copyOf rejects a null list or null elements.
 */
package com.galbemex.moddoctor.rule;

import java.util.List;

public record RuleCheckResult(int checkedCount, List<Finding> findings) {
    public RuleCheckResult {
        if (checkedCount < 0) {
            throw new IllegalArgumentException("checkedCount must be >= 0");
        }
        findings = List.copyOf(findings);
    }

    public static RuleCheckResult empty() {
        return new RuleCheckResult(0, List.of());
    }
}
