/*
 * Holds the CI run settings, the target mod id and the fail threshold, read from JVM system
 * properties with environment variables as the fallback. loadIfEnabled decides whether CI mode is
 * on and builds the record. The record's compact constructor normalizes and validates the id, and
 * bad input surfaces as IllegalArgumentException.
 */
package com.galbemex.moddoctor.ci;

import java.util.Locale;
import java.util.Optional;

public record CiScanConfiguration(String targetModId, CiFailThreshold failOn) {
    private static final String ENABLED_PROPERTY = "moddoctor.ci.enabled";
    private static final String TARGET_PROPERTY = "moddoctor.ci.target";
    private static final String FAIL_ON_PROPERTY = "moddoctor.ci.failOn";
    private static final String ENABLED_ENV = "MODDOCTOR_CI_ENABLED";
    private static final String TARGET_ENV = "MODDOCTOR_CI_TARGET";
    private static final String FAIL_ON_ENV = "MODDOCTOR_CI_FAIL_ON";

    /**
     * Trims and lower-cases the id, then requires a lowercase letter followed by 1 to 63 letters,
     * digits or underscores. ' MyMod ' becomes 'mymod' and passes, while 'a' or '1mod' is
     * rejected. A null threshold becomes ERROR.
     */
    public CiScanConfiguration {
        targetModId = targetModId == null ? "" : targetModId.trim().toLowerCase(Locale.ROOT);
        if (targetModId.isBlank()) {
            throw new IllegalArgumentException("CI target mod id must not be blank");
        }
        if (!targetModId.matches("[a-z][a-z0-9_]{1,63}")) {
            throw new IllegalArgumentException("Invalid CI target mod id: " + targetModId);
        }
        failOn = failOn == null ? CiFailThreshold.ERROR : failOn;
    }

    public static Optional<CiScanConfiguration> loadIfEnabled() {
        String enabledRaw = firstNonBlank(System.getProperty(ENABLED_PROPERTY), System.getenv(ENABLED_ENV));
        String targetRaw = firstNonBlank(System.getProperty(TARGET_PROPERTY), System.getenv(TARGET_ENV));

        // Supplying only a target turns CI mode on, even when the enabled flag is absent.
        boolean enabled = parseBoolean(enabledRaw) || (targetRaw != null && !targetRaw.isBlank());
        if (!enabled) {
            return Optional.empty();
        }

        if (targetRaw == null || targetRaw.isBlank()) {
            throw new IllegalArgumentException(
                "Mod Doctor CI mode is enabled but no target was supplied. Set " + TARGET_PROPERTY + " or " + TARGET_ENV + "."
            );
        }

        String failOnRaw = firstNonBlank(System.getProperty(FAIL_ON_PROPERTY), System.getenv(FAIL_ON_ENV));
        CiFailThreshold threshold;
        try {
            threshold = CiFailThreshold.parse(failOnRaw);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException(
                "Invalid Mod Doctor CI fail threshold '" + failOnRaw + "'. Expected ERROR, WARNING, INFO, or NONE.",
                exception
            );
        }

        return Optional.of(new CiScanConfiguration(targetRaw, threshold));
    }

    /**
     * The property wins over the environment variable. When the property is null or blank, the
     * second value is returned as is, which may itself be null or blank.
     */
    private static String firstNonBlank(String first, String second) {
        if (first != null && !first.isBlank()) {
            return first;
        }
        return second;
    }

    /**
     * Accepts 1, true, yes or on, in any case. Anything else, such as 'false' or '2', counts as
     * off.
     */
    private static boolean parseBoolean(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return false;
        }
        return switch (rawValue.trim().toLowerCase(Locale.ROOT)) {
            case "1", "true", "yes", "on" -> true;
            default -> false;
        };
    }
}
