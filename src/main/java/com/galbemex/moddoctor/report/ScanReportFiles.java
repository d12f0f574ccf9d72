/*
 * Holds a report directory with its latest and archived text and JSON paths.
 */
package com.galbemex.moddoctor.report;

import java.nio.file.Path;

public record ScanReportFiles(
        Path directory,
        Path latestText,
        Path latestJson,
        Path archivedText,
        Path archivedJson
) {
}
