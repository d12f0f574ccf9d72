/*
 * Checks that a mod with translatable registry entries ships a readable English language file, and
 * reports at most one finding. evaluate counts the target mod's translatable entries first and
 * returns early when there are none. Only then does it load the English catalog, and it reports
 * only when the catalog's status is not PRESENT. An INVALID catalog raises the finding to ERROR,
 * and any other non-present status keeps the WARNING default.
 */
package com.galbemex.moddoctor.rule.localization;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.Severity;
import com.galbemex.moddoctor.scan.LanguageCatalog;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.TargetRegistryIndex;

import java.util.List;

/** Runtime implementation of {@code MD-LANG-001}. */
public final class EnglishLanguageFileRule implements ModDoctorRule {
    public static final String ID = "MD-LANG-001";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public RuleCategory category() {
        return RuleCategory.LOCALIZATION;
    }

    @Override
    public Severity defaultSeverity() {
        return Severity.WARNING;
    }

    @Override
    public RuleCheckResult evaluate(ScanContext context) {
        TargetRegistryIndex index = TargetRegistryIndex.capture(context.targetModId());
        // With zero translatable entries a missing file cannot hide any names, so the catalog is
        // never loaded in that case.
        if (index.translatableEntryCount() == 0) {
            return RuleCheckResult.empty();
        }

        LanguageCatalog catalog = LanguageCatalog.loadEnglish(context.targetModId());
        if (catalog.status() == LanguageCatalog.Status.PRESENT) {
            return RuleCheckResult.empty();
        }

        // Severity and summary test the same status, so they always agree: ERROR goes with the
        // invalid message, and WARNING goes with the missing message.
        Severity severity = catalog.status() == LanguageCatalog.Status.INVALID
                ? Severity.ERROR
                : defaultSeverity();
        String summary = catalog.status() == LanguageCatalog.Status.INVALID
                ? "English language file is invalid."
                : "English language file is missing.";
        return new RuleCheckResult(0, List.of(new Finding(
                ID,
                category(),
                severity,
                context.targetModId(),
                summary,
                catalog.detail(),
                "Expected a readable JSON object at assets/" + context.targetModId() + "/lang/en_us.json."
        )));
    }
}
