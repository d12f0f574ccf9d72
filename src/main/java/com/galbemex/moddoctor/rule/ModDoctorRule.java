/*
 * Contract for one scan check: identity, category, default severity, and an evaluation that may
 * throw.
 */
package com.galbemex.moddoctor.rule;

import com.galbemex.moddoctor.scan.ScanContext;

public interface ModDoctorRule {
    String id();

    RuleCategory category();

    Severity defaultSeverity();

    RuleCheckResult evaluate(ScanContext context) throws Exception;
}
