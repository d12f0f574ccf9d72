package com.galbemex.moddoctor.rule.quickfix;

/**
 * Advice for a person, built by QuickFixHintResolver: the kind of fix, the action to take, the file
 * or id it concerns and an example. Target and example may be blank.
 */
public record QuickFixHint(String kind, String action, String target, String example) {
}
