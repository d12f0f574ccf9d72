/*
 * Warns about each menu of the scanned mod that has no standard client screen factory registered.
 * The menu-screen audit from ClientDiagnosticsBridge is kept only for MISSING entries, and an
 * unavailable audit gives an empty result. Each kept entry becomes one WARNING finding under its
 * menu ID.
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

public final class MissingMenuScreenRegistrationRule implements ModDoctorRule {
    public static final String ID = "MD-MENU-001";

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
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        ClientDiagnosticsBridge.MenuScreenAudit audit = ClientDiagnosticsBridge.captureMenuScreens(context.targetModId());
        if (!audit.available()) {
            return RuleCheckResult.empty();
        }

        List<Finding> findings = new ArrayList<>();
        for (ClientDiagnosticsBridge.MenuScreenEntry entry : audit.entries()) {
            // Only MISSING counts here; LOOKUP_FAILED entries are reported by MD-MENU-002, and any
            // other state produces nothing.
            if (entry.state() != ClientDiagnosticsBridge.MenuScreenState.MISSING) {
                continue;
            }

            // The entry's detail text follows "Registry=menu; " directly, with no lookupFailure=
            // label as in MD-MENU-002, so the audit's own wording forms the evidence.
            findings.add(new Finding(
                ID,
                category(),
                defaultSeverity(),
                entry.menuId(),
                "MenuType has no standard client screen factory registered.",
                "Registry=menu; " + entry.detail(),
                "Register the screen with RegisterMenuScreensEvent. If this MenuType intentionally uses custom client opening code, suppress MD-MENU-001."
            ));
        }

        return new RuleCheckResult(0, findings);
    }
}
