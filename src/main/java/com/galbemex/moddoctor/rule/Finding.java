/*
 * Immutable record of one rule finding, validated by its compact constructor. Every instance has a
 * non-blank ruleId, subjectId and message and a non-null category and severity, and its evidence
 * and suggestedTarget are never null, because null becomes "".
 */
package com.galbemex.moddoctor.rule;

import java.util.Objects;

public record Finding(
        String ruleId,
        RuleCategory category,
        Severity severity,
        String subjectId,
        String message,
        String evidence,
        String suggestedTarget
) {
    public Finding {
        ruleId = requireText(ruleId, "ruleId");
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(severity, "severity");
        subjectId = requireText(subjectId, "subjectId");
        message = requireText(message, "message");
        evidence = normalizeOptional(evidence);
        suggestedTarget = normalizeOptional(suggestedTarget);
    }

    /**
     * Returns a copy that differs only in severity; it goes back through the constructor, so a
     * null newSeverity throws NullPointerException.
     */
    public Finding withSeverity(Severity newSeverity) {
        return new Finding(ruleId, category, newSeverity, subjectId, message, evidence, suggestedTarget);
    }

    private static String requireText(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return value;
    }

    private static String normalizeOptional(String value) {
        return value == null ? "" : value;
    }
}
