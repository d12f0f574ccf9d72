package com.galbemex.moddoctor.scan;

/**
 * Immutable packaged-asset reference problem.
 *
 * <p>Invalid identifiers use {@code INVALID_REFERENCE}. Malformed JSON is reported
 * independently from structurally valid JSON with missing model/texture references.</p>
 */
public record AssetIssue(
        Kind kind,
        String subjectId,
        String sourcePath,
        String referencedValue,
        String detail) {
    public enum Kind {
        INVALID_JSON,
        INVALID_REFERENCE,
        MISSING_MODEL,
        MISSING_TEXTURE,
        MISSING_CLIENT_ITEM_DEFINITION,
        MISSING_BLOCKSTATE_DEFINITION
    }

    /**
     * Null text fields become "", so readers never see null there. kind and subjectId are stored
     * as given.
     */
    public AssetIssue {
        sourcePath = sourcePath == null ? "" : sourcePath;
        referencedValue = referencedValue == null ? "" : referencedValue;
        detail = detail == null ? "" : detail;
    }
}
