/*
 * Drives ModDoctorResultsScreen in-process over a ClientScanReport built from hand-made findings.
 * It checks the severity filter buttons, the detail text for a selected row, and scrolling of the
 * list and the detail with the wheel and with keys. Rows are the screen's children whose label
 * holds " • ". scroll sends the wheel at y 250 with the given x, so it lands in either the list
 * panel or the detail panel.
 */
package com.galbemex.moddoctor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.galbemex.moddoctor.client.ScreenDriver.*;

import com.galbemex.moddoctor.client.gui.ModDoctorResultsScreen;
import com.galbemex.moddoctor.client.report.ClientScanReport;
import com.galbemex.moddoctor.client.report.ClientScanReport.ClientFinding;
import com.galbemex.moddoctor.client.report.ClientScanReport.QuickFix;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The results screen driven in-process: filters, selection, and the list and detail scrolling. */
class ResultsScreenTest {
    // Inside the list panel (x 16..503, y 102..442) and the detail panel (x 513..838).
    private static final int LIST_X = 200;
    private static final int DETAIL_X = 600;

    private static ClientFinding finding(String severity, String rule, String subject, String evidence, String check, QuickFix fix) {
        // Every finding is in the ASSET category, and its message is built from its subject so the
        // detail text can be matched exactly.
        return new ClientFinding(rule, "ASSET", severity, subject, "Message of " + subject, evidence, check, fix);
    }

    private static Screen open(Screen parent, List<ClientFinding> findings) {
        // Only the findings vary between tests. Every other report field is fixed.
        MINECRAFT.gui.setScreen(new ModDoctorResultsScreen(parent, new ClientScanReport("m", "", "", "", "", 9, 0, 0, 0, 1, findings)));
        return screen();
    }

    private static List<String> rows() {
        return screen().children().stream().map(b -> b.getMessage().getString()).filter(label -> label.contains(" • ")).toList();
    }

    private static void scroll(int x, double amount) {
        // Judging by the assertions below, a negative amount moves toward later rows.
        screen().mouseScrolled(x, 250, 0, amount);
    }

    @Test
    void filtersKeepTheirSeverityAndSelectionShowsTheDetail() {
        QuickFix fix = new QuickFix("ADD", "Add the model file for the gadget item", "assets/m/models/item/a.json", "{\"parent\": \"x\"}", false);
        // The fourth finding's severity, NOTE, matches no filter but All. All shows 4 rows, while
        // Info shows none.
        open(null, List.of(
                finding("ERROR", "MD-ASSET-002", "m:a", "Source=a.json", "Look at the item definition", fix),
                finding("WARNING", "MD-ASSET-004", "m:b", "", "", QuickFix.EMPTY),
                finding("ERROR", "MD-ASSET-001", "m:c", "", "Add the model file for the gadget item!", fix),
                finding("NOTE", "MD-X-001", "m:d", "", "", QuickFix.EMPTY)));
        assertEquals(4, rows().size());
        // The button of the active filter is inactive, and All is active when the screen opens.
        assertFalse(buttons("All").get(0).active);

        click("Errors");
        assertEquals(List.of("ERROR MD-ASSET-002 • m:a", "ERROR MD-ASSET-001 • m:c"), rows());
        assertFalse(buttons("Errors").get(0).active);
        click("Warnings");
        assertEquals(List.of("WARNING MD-ASSET-004 • m:b"), rows());
        click("Info");
        assertEquals(List.of(), rows());
        // An empty filter shows a notice and a count of 0.
        assertTrue(frame().contains("No findings for this filter.\n") && frame().contains("\n0 findings"));

        click("All");
        assertTrue(frame().contains("Finding Details"));
        click("ERROR MD-ASSET-002");
        // The detail lists title, category, subject, message, evidence, suggested check, then the
        // hint's action, target and example.
        assertTrue(frame().contains("ERROR  MD-ASSET-002\nCategory: ASSET\nSubject: m:a\nMessage of m:a\nEvidence: Source=a.json\n"
                + "Suggested Check: Look at the item definition\nQuick Fix Hint\nAdd the model file for the gadget item\n"
                + "Target: assets/m/models/item/a.json\nExample: {\"parent\": \"x\"}"), frame());
        // A suggested check that only repeats the quick fix is left out; a finding without a fix shows none.
        click("ERROR MD-ASSET-001");
        assertFalse(frame().contains("Suggested Check:"));
        click("WARNING MD-ASSET-004");
        assertFalse(frame().contains("Quick Fix Hint"));
    }

    @Test
    void wheelAndKeysScrollTheListAndTheDetail() {
        Screen parent = open(null, List.of());
        List<ClientFinding> findings = new ArrayList<>();
        // 400 words of evidence make the detail taller than its panel. The example line
        // "LAST-LINE" ends up at the bottom, so it shows only when the detail is scrolled to its
        // end.
        String evidence = String.join(" ", IntStream.range(0, 400).mapToObj(i -> "word" + i).toList());
        QuickFix fix = new QuickFix("ADD", "Fix it", "", "LAST-LINE", false);
        findings.add(finding("ERROR", "MD-ASSET-001", "m:long", evidence, "", fix));
        IntStream.range(1, 30).forEach(i -> findings.add(finding("WARNING", "MD-ASSET-004", "m:i" + i, "", "", QuickFix.EMPTY)));
        open(parent, findings);

        // The list shows 14 rows, and one notch moves it 3 rows: 1-14 becomes 4-17. Two notches
        // back stop at row 1.
        assertTrue(frame().contains("Showing 1-14 of 30"));
        scroll(LIST_X, -1);
        assertTrue(frame().contains("Showing 4-17 of 30"));
        assertEquals("WARNING MD-ASSET-004 • m:i3", rows().get(0));
        scroll(LIST_X, 1);
        scroll(LIST_X, 1);
        assertTrue(frame().contains("Showing 1-14 of 30"));
        // Ten notches would move 30 rows, but the view stops at 17-30, since 30 - 14 + 1 = 17.
        IntStream.range(0, 10).forEach(i -> scroll(LIST_X, -1));
        assertTrue(frame().contains("Showing 17-30 of 30"));
        // Nothing selected: the wheel over the detail does nothing.
        scroll(DETAIL_X, -1);
        assertTrue(frame().contains("Showing 17-30 of 30"));
        // Back to the top, so the ERROR row is in view to click.
        IntStream.range(0, 10).forEach(i -> scroll(LIST_X, 1));

        click("ERROR MD-ASSET-001");
        String top = frame();
        // The top of the detail shows the title and the scroll hint but not the last line.
        assertTrue(top.contains("ERROR  MD-ASSET-001") && !top.contains("LAST-LINE") && top.contains("Scroll: wheel"), top);
        scroll(DETAIL_X, -1);
        assertFalse(frame().contains("ERROR  MD-ASSET-001"));
        scroll(DETAIL_X, 1);
        // Each key, then whether the title (the top line) is in view.
        int[] keys = {GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_END, GLFW.GLFW_KEY_HOME};
        // The keys alternate downward and upward. After UP, PAGE_UP and HOME the title is back in
        // view, and only END brings the example line into view.
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertEquals(i % 2 == 1, frame().contains("ERROR  MD-ASSET-001"), "after key " + keys[i]);
            assertEquals(keys[i] == GLFW.GLFW_KEY_END, frame().contains("Example: LAST-LINE"), "after key " + keys[i]);
        }

        key(GLFW.GLFW_KEY_ESCAPE);
        // Escape returns to the parent given to the constructor, here the first results screen.
        assertSame(parent, screen());
    }
}
