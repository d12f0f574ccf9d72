/*
 * Reports, as an ERROR in the MENU_SCREEN category, each menu of the scanned mod whose client
 * screen lookup failed. It asks ClientDiagnosticsBridge for a menu-screen audit of the target mod
 * and returns an empty result when no audit is available. Otherwise each LOOKUP_FAILED entry
 * becomes one finding keyed by its menu ID. MissingMenuScreenRegistrationRule reads the same audit
 * for MISSING entries, and since an entry has one state, it feeds at most one of the two rules.
 */
package com.galbemex.moddoctor.rule.menu;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.ClientDiagnosticsBridge;
import com.galbemex.moddoctor.scan.ScanContext;

import java.util.ArrayList;
import java.util.List;

public final class MenuScreenLookupFailureRule implements ModDoctorRule {
    public static final String ID = "MD-MENU-002";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.MENU_SCREEN;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.ERROR;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        ClientDiagnosticsBridge.MenuScreenAudit audit = ClientDiagnosticsBridge.captureMenuScreens(context.targetModId());
        // An unavailable audit gives no findings instead of an error, so the rule stays silent
        // wherever the audit cannot be taken.
        if (!audit.available()) {
            return RuleCheckResult.empty();
        }

        List<Finding> findings = new ArrayList<>();
        for (ClientDiagnosticsBridge.MenuScreenEntry entry : audit.entries()) {
            if (entry.state() != ClientDiagnosticsBridge.MenuScreenState.LOOKUP_FAILED) {
                continue;
            }

            // The evidence uses the Registry=<name> form that QuickFixHintResolver's REGISTRY_NAME
            // pattern reads, though only its MD-TAG-001 handler parses it.
            findings.add(new Finding(
                ID,
                category(),
                defaultSeverity(),
                entry.menuId(),
                "Mod Doctor could not resolve this MenuType's client screen registration state.",
                "Registry=menu; lookupFailure=" + entry.detail(),
                "Verify the MenuType registration and its RegisterMenuScreensEvent screen registration."
            ));
        }

        return new RuleCheckResult(0, findings);
    }
}
