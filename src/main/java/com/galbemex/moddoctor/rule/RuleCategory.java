/*
 * Area of mod content a rule inspects; reports write it by name.
 */
package com.galbemex.moddoctor.rule;

public enum RuleCategory {
    REGISTRY,
    ASSET,
    LOCALIZATION,
    LOOT,
    RECIPE,
    TAG,
    FLUID,
    MENU_SCREEN,
    ENTITY,
    DATAGEN,
    INTERNAL
}
