/*
 * Drives ModDoctorConfigScreen in-process through the ScreenDriver helpers, with no child JVM. It
 * checks paging and category cycling over RuleRegistry.all(). It also checks that edits stay
 * pending: labels change and "Unsaved changes" shows, Reset All and Cancel drop the edits, and
 * Cancel returns to the parent screen with Config untouched. The AfterEach hook restores all three
 * Config values, because they are static and shared with other tests in the same JVM.
 */
package com.galbemex.moddoctor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.galbemex.moddoctor.client.ScreenDriver.*;

import com.galbemex.moddoctor.Config;
import com.galbemex.moddoctor.client.gui.ModDoctorConfigScreen;
import com.galbemex.moddoctor.rule.RuleRegistry;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The config screen driven in-process: category filter, paging, the rule buttons, Reset All and Cancel. */
class ConfigScreenTest {
    @AfterEach
    void restoreDefaults() {
        Config.DISABLED_RULES.set(List.of());
        Config.SEVERITY_OVERRIDES.set(List.of());
        Config.REPORT_STANDALONE_EMPTY_TAGS.set(false);
    }

    @Test
    void categoryFilterCyclesAndPagesTurn() {
        MINECRAFT.gui.setScreen(new ModDoctorConfigScreen(null));
        int rules = RuleRegistry.all().size();
        // Six rules per page with ceiling division. For example, 13 rules gives (13+5)/6 = 3
        // pages.
        int pages = (rules + 5) / 6;
        assertTrue(frame().contains("Page 1/" + pages + "  •  " + rules + " rule(s)"), frame());
        assertFalse(buttons("< Prev").get(0).active);
        click("Next >");
        assertTrue(frame().contains("Page 2/" + pages));
        // Starting from page 2, pages-2 more clicks reach the last page, where Next is inactive.
        for (int page = 2; page < pages; page++) {
            click("Next >");
        }
        assertFalse(buttons("Next >").get(0).active);
        click("< Prev");
        assertTrue(frame().contains("Page " + (pages - 1) + "/" + pages));

        // One click moves the filter from All to Registry, which fits its 2 rules on one page.
        click("Category: All");
        assertEquals(1, buttons("Category: Registry").size());
        assertTrue(frame().contains("Page 1/1  •  2 rule(s)"), frame());
        // Nine more clicks reach Datagen and one more wraps to All. The cycle therefore has 11
        // states: All plus ten categories, with Registry first and Datagen last.
        for (int i = 0; i < 9; i++) {
            click("Category: ");
        }
        assertTrue(frame().contains("Category: Datagen\n") && frame().contains("MD-DATAGEN-001"));
        click("Category: ");
        assertEquals(1, buttons("Category: All").size());
    }

    @Test
    void editsShowAsUnsavedAndResetAllOrCancelDropThem() {
        // The id is stored in lower case, yet the MD-LANG-001 row is expected to show Disabled.
        Config.DISABLED_RULES.set(List.of("md-lang-001"));
        Screen parent = new Screen(MINECRAFT, MINECRAFT.font, Component.literal("Mods")) {
        };
        MINECRAFT.gui.setScreen(new ModDoctorConfigScreen(parent));
        // Rows: MD-REGISTRY-000, MD-REGISTRY-001, MD-LANG-001, ...
        assertEquals(List.of("Enabled", "Enabled", "Disabled", "Enabled"), screen().children().stream()
                .map(b -> b.getMessage().getString()).filter(label -> label.endsWith("abled")).toList().subList(0, 4));
        assertFalse(frame().contains("Unsaved changes"));

        Button first = buttons("Enabled").get(0);
        // The marker disappears after the second toggle. So the screen compares the pending values
        // with the saved ones rather than flagging any click.
        click(first);
        assertEquals("Disabled", first.getMessage().getString());
        assertTrue(frame().contains("Unsaved changes"));
        click(first);
        assertFalse(frame().contains("Unsaved changes"));

        Button severity = buttons("Severity: ").get(0);
        // The severity button cycles Default → ERROR → WARNING → INFO → Default.
        for (String label : List.of("ERROR", "WARNING", "INFO", "Default")) {
            click(severity);
            assertEquals("Severity: " + label, severity.getMessage().getString());
        }
        click("Standalone Empty Tags: OFF");
        assertEquals(1, buttons("Standalone Empty Tags: ON").size());
        // This leaves the first rule at ERROR, to check that pending edits survive a page turn.
        click("Severity: ");
        // Unsaved edits live on through a page turn.
        click("Next >");
        click("< Prev");
        assertEquals("Severity: ERROR", buttons("Severity: ").get(0).getMessage().getString());

        // Reset All clears every pending value. The edit is still marked unsaved because the saved
        // config has md-lang-001 disabled.
        click("Reset All");
        assertEquals(List.of(), buttons("Disabled"));
        assertEquals(1, buttons("Standalone Empty Tags: OFF").size());
        assertEquals("Severity: Default", buttons("Severity: ").get(0).getMessage().getString());
        assertTrue(frame().contains("Unsaved changes"));

        // Cancel returns to the given parent, and none of the pending edits reach Config.
        click("Cancel");
        assertSame(parent, screen());
        assertEquals(List.of("md-lang-001"), Config.DISABLED_RULES.get());
        assertEquals(List.of(), Config.SEVERITY_OVERRIDES.get());
        assertFalse(Config.reportStandaloneEmptyTags());
    }
}
