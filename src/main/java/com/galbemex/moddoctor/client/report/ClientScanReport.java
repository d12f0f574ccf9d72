/*
 * Immutable data model for a scan report as shown on the client: a top-level record holds metadata
 * strings, summary counters and findings, and each finding can carry a quick fix. The compact
 * constructors turn null strings into "" and a null quick fix into the shared EMPTY instance, so
 * readers never have to null-check these fields.
 */
package com.galbemex.moddoctor.client.report;

import java.util.List;

public record ClientScanReport(
        String targetModId,
        String generatedAt,
        String minecraftVersion,
        String neoForgeVersion,
        String modDoctorVersion,
        int checked,
        long errors,
        long warnings,
        long info,
        long durationMs,
        List<ClientFinding> findings
) {
    public ClientScanReport {
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list do not
        // show through here. It throws NullPointerException if findings is null or holds a null
        // element.
        findings = List.copyOf(findings);
    }

    public record ClientFinding(
            String ruleId,
            String category,
            String severity,
            String subjectId,
            String message,
            String evidence,
            String suggestedCheck,
            QuickFix quickFix
    ) {
        public ClientFinding {
            ruleId = safe(ruleId);
            category = safe(category);
            severity = safe(severity);
            subjectId = safe(subjectId);
            message = safe(message);
            evidence = safe(evidence);
            suggestedCheck = safe(suggestedCheck);
            quickFix = quickFix == null ? QuickFix.EMPTY : quickFix;
        }
    }

    public record QuickFix(
            String kind,
            String action,
            String target,
            String example,
            boolean automatic
    ) {
        public static final QuickFix EMPTY = new QuickFix("", "", "", "", false);

        public QuickFix {
            kind = safe(kind);
            action = safe(action);
            target = safe(target);
            example = safe(example);
        }

        /**
         * EMPTY has a blank action, so it reports false. A fix whose kind or target is set but
         * whose action is blank also counts as absent.
         */
        public boolean present() {
            return !action.isBlank();
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
