/*
 * Declares the mod's common config spec and reads it back for the scanner: a list of rule IDs to
 * skip, a list of RULE_ID=SEVERITY overrides, and a flag for reporting standalone empty tags. All
 * three values are defined on one shared builder, and SPEC is built after them because build()
 * only captures what was defined before the call. Lookups go through the static helpers, which
 * match rule IDs without regard to case. The override list is parsed again on each lookup, so the
 * next call sees edits to the loaded config.
 */
package com.galbemex.moddoctor;

import com.galbemex.moddoctor.rule.Severity;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_RULES = BUILDER
        .comment("Rule IDs that Mod Doctor should skip, for example MD-LOOT-001.")
        .defineListAllowEmpty("disabledRules", List.of(), () -> "", Config::isNonBlankString);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> SEVERITY_OVERRIDES = BUILDER
        .comment("Optional severity overrides in RULE_ID=SEVERITY form, for example MD-LOOT-001=INFO.")
        .defineListAllowEmpty("severityOverrides", List.of(), () -> "", Config::isSeverityOverride);

    public static final ModConfigSpec.BooleanValue REPORT_STANDALONE_EMPTY_TAGS = BUILDER
        .comment(
            "Report runtime tags that resolve to zero entries even when Mod Doctor has no evidence that the empty tag breaks anything.",
            "Disabled by default because intentionally-empty tags are valid in vanilla and modded data packs.",
            "When enabled, MD-TAG-001 reports these cases as INFO. Recipe ingredients that actually break because of an empty tag are still reported by MD-RECIPE-001 or MD-RECIPE-002 regardless of this setting."
    )
        .define("reportStandaloneEmptyTags", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    public static boolean isRuleDisabled(String ruleId) {
        // The match ignores case, so an entry md-loot-001 disables MD-LOOT-001; a null ruleId
        // matches nothing.
        return DISABLED_RULES.get().stream().anyMatch(value -> value.equalsIgnoreCase(ruleId));
    }

    public static Optional<Severity> severityOverrideFor(String ruleId) {
        // Override keys are stored upper-cased, so the lookup upper-cases the id too; ruleId must
        // therefore be non-null.
        return Optional.ofNullable(parsedSeverityOverrides().get(ruleId.toUpperCase(Locale.ROOT)));
    }

    public static Severity severityFor(String ruleId, Severity fallback) {
        return severityOverrideFor(ruleId).orElse(fallback);
    }

    public static boolean reportStandaloneEmptyTags() {
        return REPORT_STANDALONE_EMPTY_TAGS.get();
    }

    /**
     * Each entry is split at its first '=' only, so A=B=C gives key A and value B=C, and entries
     * without '=' are dropped. When a rule appears twice the later entry wins: X=INFO followed by
     * X=ERROR maps X to ERROR.
     */
    private static Map<String, Severity> parsedSeverityOverrides() {
        return SEVERITY_OVERRIDES.get().stream()
            .map(String::trim)
            .map(value -> value.split("=", 2))
            .filter(parts -> parts.length == 2)
            .collect(Collectors.toUnmodifiableMap(
                parts -> parts[0].trim().toUpperCase(Locale.ROOT),
                parts -> Severity.valueOf(parts[1].trim().toUpperCase(Locale.ROOT)),
                (first, second) -> second
            ));
    }

    private static boolean isNonBlankString(Object value) {
        return value instanceof String string && !string.isBlank();
    }

    /**
     * Validator for the override list. It needs a non-blank key before the first '=' and a value
     * naming a Severity constant, in any case and with surrounding spaces, so ' md-loot-001 = info
     * ' passes when INFO is a constant.
     */
    private static boolean isSeverityOverride(Object value) {
        if (!(value instanceof String string)) {
            return false;
        }

        String[] parts = string.trim().split("=", 2);
        if (parts.length != 2 || parts[0].isBlank()) {
            return false;
        }

        try {
            Severity.valueOf(parts[1].trim().toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }
}
