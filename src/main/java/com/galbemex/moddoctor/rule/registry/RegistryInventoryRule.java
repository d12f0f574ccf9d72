/*
 * Reports how many registry entries the target mod has, without findings. It captures a registry
 * index for the target namespace and returns that index's total entry count as the result count.
 */
package com.galbemex.moddoctor.rule.registry;

import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TargetRegistryIndex;

import java.util.List;

/**
 * Internal probe rule used to count the target registry entries discovered during
 * the scan. It produces no user-facing finding.
 */
public final class RegistryInventoryRule implements ModDoctorRule {
    public static final String ID = "MD-REGISTRY-000";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.REGISTRY;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.INFO;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        TargetRegistryIndex index = TargetRegistryIndex.capture(context.targetModId());
        // The capture happens on each call, so the count reflects the registries at evaluation
        // time; the empty immutable list means no finding is ever produced.
        return new RuleCheckResult(index.totalEntries(), List.of());
    }
}
