/*
 * Turns the CI fail-on setting into a pass/fail decision over a scan result, ranging from ERROR
 * (fail only on errors) to NONE (never fail).
 */
package com.galbemex.moddoctor.ci;

import com.galbemex.moddoctor.scan.ScanResult;

import java.util.Locale;

public enum CiFailThreshold {
    ERROR,
    WARNING,
    INFO,
    NONE;

    public boolean shouldFail(ScanResult result) {
        return switch (this) {
            case ERROR -> result.errorCount() > 0;
            case WARNING -> result.errorCount() > 0 || result.warningCount() > 0;
            // Any finding fails the run here, whatever its severity.
            case INFO -> !result.findings().isEmpty();
            case NONE -> false;
        };
    }

    /**
     * Null or blank means ERROR. An unknown name throws IllegalArgumentException: ' warning '
     * parses to WARNING, but 'warn' throws.
     */
    public static CiFailThreshold parse(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return ERROR;
        }
        return CiFailThreshold.valueOf(rawValue.trim().toUpperCase(Locale.ROOT));
    }
}
