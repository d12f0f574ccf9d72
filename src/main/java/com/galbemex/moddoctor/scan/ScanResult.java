package com.galbemex.moddoctor.scan;

import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.Severity;

import java.util.List;

/**
 * One scanned mod's result. The findings are copied, because the batch scan clears the list it
 * passes in.
 */
public record ScanResult(String targetModId, int checkedCount, long durationNanos, List<Finding> findings) {
    public ScanResult {
        findings = List.copyOf(findings);
    }

    public long durationMillis() {
        return durationNanos / 1_000_000L;
    }

    public long errorCount() {
        return count(Severity.ERROR);
    }

    public long warningCount() {
        return count(Severity.WARNING);
    }

    public long infoCount() {
        return count(Severity.INFO);
    }

    private long count(Severity severity) {
        return findings.stream().filter(finding -> finding.severity() == severity).count();
    }
}
