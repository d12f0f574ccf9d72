/*
 * Finding levels, counted per rule in ERROR, WARNING, INFO order.
 */
package com.galbemex.moddoctor.rule;

public enum Severity {
    ERROR,
    WARNING,
    INFO
}
