/*
 * Shows a scan report's findings on a client screen: a filterable, scrollable list of row buttons
 * beside or above a detail panel for the chosen finding. Filter and selection are final per
 * instance, so choosing a filter or a row opens a new screen through openState, carrying the
 * filter, list scroll and selected index. Wheel scrolling the list changes listScrollRows in place
 * and rebuilds the widgets. init computes the layout, the filtered list and every button; each
 * render recomputes detailMaxScrollPixels, which the wheel and key handlers then read to scroll
 * the detail text by pixels.
 */
package com.galbemex.moddoctor.client.gui;

import com.galbemex.moddoctor.ModDoctor;
import com.galbemex.moddoctor.client.report.ClientScanReport;
import com.galbemex.moddoctor.client.report.ClientScanReportLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class ModDoctorResultsScreen extends Screen {
    /**
     * Row pitch in the list is ROW_HEIGHT plus ROW_GAP, 23 pixels, used both to place row buttons
     * and to count how many fit.
     */
    private static final int ROW_HEIGHT = 21;
    private static final int ROW_GAP = 2;
    private static final int PANEL_GAP = 10;
    private static final int OUTER_MARGIN = 16;
    private static final int DETAIL_PADDING = 6;
    private static final int DETAIL_SCROLLBAR_WIDTH = 6;
    private static final int DETAIL_SCROLL_STEP = 14;
    private static final int LIST_SCROLLBAR_WIDTH = 6;
    private static final int LIST_SCROLLBAR_GAP = 4;
    private static final int LIST_SCROLL_ROWS_PER_WHEEL = 3;

    private final @Nullable Screen parent;
    private final ClientScanReport report;
    private final Filter filter;
    /**
     * Index into filtered, not into the report's findings; -1 means nothing is selected and the
     * detail panel shows a placeholder.
     */
    private final int selectedFilteredIndex;

    /**
     * Empty until init runs; init recomputes it on every rebuild so it always matches the current
     * filter.
     */
    private List<ClientScanReport.ClientFinding> filtered = List.of();
    /**
     * Panel bounds below are all derived in init and then read by rendering, hit testing and
     * scrolling.
     */
    private int listLeft;
    private int listTop;
    private int listWidth;
    private int listHeight;
    private int detailLeft;
    private int detailTop;
    private int detailWidth;
    private int detailHeight;
    /**
     * Number of list rows that fit in listHeight, at least 1 once init has run.
     */
    private int visibleRows;
    /**
     * Index of the first finding shown in the list, clamped in init to 0..maxListScrollRows().
     */
    private int listScrollRows;
    /**
     * Vertical pixel offset of the detail text; not passed to new instances, so it starts at 0
     * after each selection.
     */
    private int detailScrollPixels;
    /**
     * Set during renderDetailPanel, so scroll handlers use the value from the last drawn frame.
     */
    private int detailMaxScrollPixels;

    public ModDoctorResultsScreen(final @Nullable Screen parent, final ClientScanReport report) {
        // Public entry state: all findings, list at the top, no selection.
        this(parent, report, Filter.ALL, 0, -1);
    }

    private ModDoctorResultsScreen(
            final @Nullable Screen parent,
            final ClientScanReport report,
            final Filter filter,
            final int listScrollRows,
            final int selectedFilteredIndex
    ) {
        super(Minecraft.getInstance(), Minecraft.getInstance().font, Component.literal("Mod Doctor Results"));
        this.parent = parent;
        this.report = report;
        this.filter = filter;
        // Only the lower bound can be enforced here; the upper bound needs visibleRows and the
        // filtered list, which exist only after init.
        this.listScrollRows = Math.max(0, listScrollRows);
        this.selectedFilteredIndex = selectedFilteredIndex;
    }

    @Override
    protected void init() {
        super.init();
        this.filtered = this.report.findings().stream()
                .filter(this.filter::matches)
                .toList();

        // The width never counts below 320, and two columns are used from 680 up. Example: width
        // 854 gives usable 822, listWidth max(300, 812*3/5=487)=487, detailLeft 16+487+10=513,
        // detailWidth 854-16-513=325.
        final int usableWidth = Math.max(320, this.width - OUTER_MARGIN * 2);
        final boolean twoColumns = usableWidth >= 680;
        // The list starts below the header panel, which ends at y 64, and the filter buttons at y
        // 72 to 92.
        this.listTop = 102;
        final int footerTop = this.height - 30;
        // Example: height 480 gives footerTop 450 and listHeight 450-102-8=340.
        this.listHeight = Math.max(92, footerTop - this.listTop - 8);

        if (twoColumns) {
            this.listLeft = OUTER_MARGIN;
            this.listWidth = Math.max(300, (usableWidth - PANEL_GAP) * 3 / 5);
            this.detailLeft = this.listLeft + this.listWidth + PANEL_GAP;
            this.detailWidth = this.width - OUTER_MARGIN - this.detailLeft;
            this.detailTop = this.listTop;
            this.detailHeight = this.listHeight;
        } else {
            this.listLeft = OUTER_MARGIN;
            this.listWidth = this.width - OUTER_MARGIN * 2;
            this.detailLeft = OUTER_MARGIN;
            this.detailWidth = this.listWidth;
            // In one column the list first takes 3/5 of its height (at least 90) and the detail
            // panel sits 6 pixels below. Then listHeight is recomputed to end above it. Example:
            // listHeight 340 gives detailTop 102+204+6=312, detailHeight 450-312-4=134, listHeight
            // 312-102-6=204.
            this.detailTop = this.listTop + Math.max(90, this.listHeight * 3 / 5) + 6;
            this.detailHeight = Math.max(70, footerTop - this.detailTop - 4);
            this.listHeight = Math.max(80, this.detailTop - this.listTop - 6);
        }

        // Example: listHeight 340 divided by 23 gives 14 visible rows.
        this.visibleRows = Math.max(1, this.listHeight / (ROW_HEIGHT + ROW_GAP));
        // Must follow the visibleRows assignment because maxListScrollRows() depends on it; this
        // also pulls back a scroll carried over from a larger window or list.
        this.listScrollRows = clamp(this.listScrollRows, 0, maxListScrollRows());

        final int start = this.listScrollRows;
        final int end = Math.min(this.filtered.size(), start + this.visibleRows);
        final boolean listScrollable = maxListScrollRows() > 0;
        // When the list can scroll, rows shrink by the scrollbar width plus gap, 10 pixels, so
        // buttons do not cover the track.
        final int rowWidth = this.listWidth - (listScrollable ? LIST_SCROLLBAR_WIDTH + LIST_SCROLLBAR_GAP : 0);

        // Filter buttons sit at fixed x positions on one row regardless of screen width.
        addFilterButton(Filter.ALL, OUTER_MARGIN, 72, 66);
        addFilterButton(Filter.ERROR, 86, 72, 72);
        addFilterButton(Filter.WARNING, 162, 72, 82);
        addFilterButton(Filter.INFO, 248, 72, 66);

        for (int i = start; i < end; i++) {
            // Copied into an effectively final local so each button's lambda captures its own
            // index.
            final int filteredIndex = i;
            final ClientScanReport.ClientFinding finding = this.filtered.get(i);
            final int rowY = this.listTop + (i - start) * (ROW_HEIGHT + ROW_GAP);
            // The label is truncated to 12 pixels less than the button width to leave room for the
            // button's own padding.
            final Component label = Component.literal(rowLabel(finding, rowWidth - 12));
            // Reopens the screen with the same filter and the scroll read at click time, selecting
            // this row.
            this.addRenderableWidget(Button.builder(label, button -> openState(this.filter, this.listScrollRows, filteredIndex))
                    .bounds(this.listLeft, rowY, rowWidth, ROW_HEIGHT)
                    .build());
        }

        // Both navigation buttons are right aligned on the footer row, Open Logs to the left of
        // Close.
        final int navY = this.height - 28;
        this.addRenderableWidget(Button.builder(Component.literal("Open Logs"), button -> openLogs())
                .bounds(this.width - OUTER_MARGIN - 166, navY, 76, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
                .bounds(this.width - OUTER_MARGIN - 84, navY, 84, 20)
                .build());
    }

    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        this.extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Header panel spans from y 8 to y 64 across the screen with an 8 pixel margin.
        graphics.fill(8, 8, this.width - 8, 64, 0xB8101010);
        graphics.outline(8, 8, this.width - 16, 56, 0xFF3A6D91);
        graphics.text(this.font, Component.literal("MOD DOCTOR • " + this.report.targetModId()), OUTER_MARGIN, 14, 0xFF55FFFF, true);
        graphics.text(this.font,
                Component.literal("Checked: " + this.report.checked() + "  •  " + this.report.durationMs() + " ms"),
                OUTER_MARGIN, 29, 0xFFE0E0E0, false);
        // The counts come from the report, not from the filtered list, so they stay the same under
        // every filter.
        graphics.text(this.font,
                Component.literal("Errors: " + this.report.errors() + "  |  Warnings: " + this.report.warnings()
                        + "  |  Info: " + this.report.info()),
                OUTER_MARGIN, 43, summaryColor(), false);

        // Outlines sit 2 pixels outside each panel so they do not overlap row buttons or detail
        // text.
        graphics.outline(this.listLeft - 2, this.listTop - 2, this.listWidth + 4, this.listHeight + 4, 0xFF606060);
        graphics.outline(this.detailLeft - 2, this.detailTop - 2, this.detailWidth + 4, this.detailHeight + 4, 0xFF606060);

        if (this.filtered.isEmpty()) {
            graphics.centeredText(this.font, Component.literal("No findings for this filter."), this.listLeft + this.listWidth / 2, this.listTop + 14, 0xFF9CD89C);
        }

        renderListScrollbar(graphics);
        renderDetailPanel(graphics);

        // Shown numbers are 1-based. Example: listScrollRows 3, visibleRows 14 and 40 findings
        // give "Showing 4-17 of 40".
        final int start = this.filtered.isEmpty() ? 0 : this.listScrollRows + 1;
        final int end = Math.min(this.filtered.size(), this.listScrollRows + this.visibleRows);
        final String listStatus = this.filtered.isEmpty()
                ? "0 findings"
                : "Showing " + start + "-" + end + " of " + this.filtered.size() + " • Scroll list with wheel";
        graphics.centeredText(this.font, Component.literal(listStatus), this.listLeft + this.listWidth / 2, this.height - 24, 0xFFAAAAAA);
        // Called last so the row and navigation buttons are drawn over the panels and text above.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returns to the screen that opened the first instance; every reopened instance carries the
     * same parent forward.
     */
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        // The detail panel gets first claim on the wheel, but only when a finding is selected and
        // its text overflows. signum drops the wheel magnitude, so each event moves 14 pixels, and
        // a positive amount scrolls toward the top.
        if (this.isInsideDetailPanel(mouseX, mouseY) && this.detailMaxScrollPixels > 0 && this.selectedFilteredIndex >= 0) {
            final int delta = (int) (-Math.signum(verticalAmount) * DETAIL_SCROLL_STEP);
            // A zero amount falls through so the list or the base class can handle the event.
            if (delta != 0) {
                this.scrollDetailBy(delta);
                return true;
            }
        }

        // The list moves 3 rows per event, and widgets are rebuilt because row buttons are laid
        // out from listScrollRows. The event is consumed even when clamping leaves the scroll
        // unchanged.
        if (this.isInsideListPanel(mouseX, mouseY) && maxListScrollRows() > 0) {
            final int deltaRows = (int) (-Math.signum(verticalAmount) * LIST_SCROLL_ROWS_PER_WHEEL);
            if (deltaRows != 0) {
                final int next = clamp(this.listScrollRows + deltaRows, 0, maxListScrollRows());
                if (next != this.listScrollRows) {
                    this.listScrollRows = next;
                    this.rebuildWidgets();
                }
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Detail keys work only with a selection whose text overflows; otherwise every key goes to
        // the base class.
        if (this.selectedFilteredIndex >= 0 && this.detailMaxScrollPixels > 0) {
            switch (event.key()) {
                case GLFW.GLFW_KEY_DOWN:
                    return scrollAndConsume(DETAIL_SCROLL_STEP);
                case GLFW.GLFW_KEY_UP:
                    return scrollAndConsume(-DETAIL_SCROLL_STEP);
                case GLFW.GLFW_KEY_PAGE_DOWN:
                    // A page is the panel's inner height, the panel height minus padding on both
                    // sides.
                    return scrollAndConsume(this.detailHeight - DETAIL_PADDING * 2);
                case GLFW.GLFW_KEY_PAGE_UP:
                    return scrollAndConsume(-(this.detailHeight - DETAIL_PADDING * 2));
                case GLFW.GLFW_KEY_HOME:
                    return setScrollAndConsume(0);
                case GLFW.GLFW_KEY_END:
                    return setScrollAndConsume(this.detailMaxScrollPixels);
                default:
                    return super.keyPressed(event);
            }
        }
        return super.keyPressed(event);
    }

    private boolean scrollAndConsume(final int delta) {
        scrollDetailBy(delta);
        return true;
    }

    /**
     * Absolute position for Home and End, clamped like relative scrolling.
     */
    private boolean setScrollAndConsume(final int value) {
        this.detailScrollPixels = clamp(value, 0, this.detailMaxScrollPixels);
        return true;
    }

    /**
     * Switching filter resets the list scroll and clears the selection, since indexes into the old
     * filtered list would no longer match. The button for the current filter is disabled.
     */
    private void addFilterButton(final Filter target, final int x, final int y, final int width) {
        final Button button = Button.builder(Component.literal(target.label), ignored -> openState(target, 0, -1))
                .bounds(x, y, width, 20)
                .build();
        button.active = this.filter != target;
        this.addRenderableWidget(button);
    }

    /**
     * Builds a fresh screen instead of mutating this one; the new instance runs its own init with
     * the given state.
     */
    private void openState(final Filter nextFilter, final int nextListScrollRows, final int nextSelected) {
        this.minecraft.gui.setScreen(new ModDoctorResultsScreen(this.parent, this.report, nextFilter, nextListScrollRows, nextSelected));
    }

    /**
     * Example: 40 findings with 14 visible rows allow 26 rows of scroll. The inner max guards
     * calls made before init has set visibleRows.
     */
    private int maxListScrollRows() {
        return Math.max(0, this.filtered.size() - Math.max(1, this.visibleRows));
    }

    /**
     * A failure to open the directory is reported in chat when a player exists, otherwise it is
     * logged with the exception.
     */
    private void openLogs() {
        try {
            ClientScanReportLoader.openReportDirectory();
        } catch (final IOException | RuntimeException exception) {
            if (this.minecraft.player != null) {
                final String message = exception.getMessage();
                this.minecraft.player.sendSystemMessage(Component.literal(
                        "Mod Doctor: could not open logs/moddoctor. " + (message == null ? "" : message)
                ));
            } else {
                ModDoctor.LOGGER.error("Mod Doctor: could not open logs/moddoctor.", exception);
            }
        }
    }

    /**
     * Drawn only when the list can scroll, so it matches the width reserved for rows in init.
     */
    private void renderListScrollbar(final GuiGraphicsExtractor graphics) {
        final int maxScrollRows = maxListScrollRows();
        if (maxScrollRows <= 0 || this.filtered.isEmpty()) {
            return;
        }

        final int trackLeft = this.listLeft + this.listWidth - LIST_SCROLLBAR_WIDTH;
        final int trackTop = this.listTop;
        final int trackHeight = this.listHeight;
        graphics.fill(trackLeft, trackTop, trackLeft + LIST_SCROLLBAR_WIDTH, trackTop + trackHeight, 0xFF303030);

        // Thumb size is proportional to the visible share of rows, at least 14 and at most the
        // track. Example: track 340, 14 of 40 rows gives 119, travel 221, and scroll 26 of 26
        // places the thumb 221 pixels down.
        int thumbHeight = Math.max(14, trackHeight * Math.max(1, this.visibleRows) / Math.max(this.visibleRows, this.filtered.size()));
        thumbHeight = Math.min(trackHeight, thumbHeight);
        final int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        final int thumbOffset = this.listScrollRows * thumbTravel / Math.max(1, maxScrollRows);
        final int thumbTop = trackTop + thumbOffset;
        graphics.fill(trackLeft, thumbTop, trackLeft + LIST_SCROLLBAR_WIDTH, thumbTop + thumbHeight, 0xFFB8B8B8);
    }

    /**
     * The detail lines are rebuilt and measured on every frame, so wrapping always follows the
     * current contentWidth.
     */
    private void renderDetailPanel(final GuiGraphicsExtractor graphics) {
        final int contentX = this.detailLeft + DETAIL_PADDING;
        final int contentY = this.detailTop + DETAIL_PADDING;
        final int scrollbarGap = 4;
        // Content width always leaves room for the scrollbar, even when no scrollbar is drawn, so
        // wrapping does not change when overflow appears.
        final int contentWidth = Math.max(40, this.detailWidth - DETAIL_PADDING * 2 - DETAIL_SCROLLBAR_WIDTH - scrollbarGap);
        final int baseVisibleHeight = Math.max(24, this.detailHeight - DETAIL_PADDING * 2);
        final List<DetailRenderLine> lines = buildDetailLines(contentWidth);
        int totalHeight = 0;
        for (final DetailRenderLine line : lines) {
            totalHeight += line.height();
        }

        final int hintHeight = this.font.lineHeight + 2;
        // When the text overflows, one line of height is taken from the viewport for the scroll
        // hint drawn at the panel bottom.
        final int visibleHeight = totalHeight > baseVisibleHeight
                ? Math.max(20, baseVisibleHeight - hintHeight)
                : baseVisibleHeight;

        // Recomputed here and read by the input handlers. Example: total 400 in a 317 viewport
        // allows 83 pixels of scroll.
        this.detailMaxScrollPixels = Math.max(0, totalHeight - visibleHeight);
        // Re-clamped every frame because a resize or new content can lower the maximum below the
        // stored offset.
        this.detailScrollPixels = clamp(this.detailScrollPixels, 0, this.detailMaxScrollPixels);

        final int top = contentY;
        final int bottom = contentY + visibleHeight;
        int y = contentY - this.detailScrollPixels;

        for (final DetailRenderLine line : lines) {
            final int lineBottom = y + line.height();
            // Only lines lying wholly inside the viewport are drawn, so a partly visible line is
            // skipped, not clipped. Spacers carry null text and only add height.
            if (y >= top && lineBottom <= bottom && line.text() != null) {
                graphics.text(this.font, line.text(), contentX, y, line.color(), line.shadow());
            }
            y += line.height();
            // Stops once past the viewport bottom; later lines cannot be visible.
            if (y > bottom) {
                break;
            }
        }

        if (this.detailMaxScrollPixels > 0) {
            final int trackLeft = this.detailLeft + this.detailWidth - DETAIL_PADDING - DETAIL_SCROLLBAR_WIDTH;
            final int trackTop = contentY;
            final int trackHeight = visibleHeight;
            graphics.fill(trackLeft, trackTop, trackLeft + DETAIL_SCROLLBAR_WIDTH, trackTop + trackHeight, 0xFF303030);

            // Thumb height is the visible share of the track, at least 14. Example: track 317 over
            // total 400 gives 251.
            final int thumbHeight = Math.max(14, trackHeight * trackHeight / Math.max(trackHeight, totalHeight));
            final int thumbTravel = Math.max(1, trackHeight - thumbHeight);
            // The branch keeps the division safe, though this block runs only when the maximum is
            // above zero.
            final int thumbOffset = this.detailMaxScrollPixels == 0
                    ? 0
                    : this.detailScrollPixels * thumbTravel / this.detailMaxScrollPixels;
            final int thumbTop = trackTop + thumbOffset;
            graphics.fill(trackLeft, thumbTop, trackLeft + DETAIL_SCROLLBAR_WIDTH, thumbTop + thumbHeight, 0xFFB8B8B8);

            final String hint = "Scroll: wheel / PgUp PgDn";
            // Placed in the space reserved by hintHeight, 3 pixels above the panel bottom.
            graphics.text(this.font, Component.literal(hint), contentX, this.detailTop + this.detailHeight - this.font.lineHeight - 3, 0xFF8F8F8F, false);
        }
    }

    private List<DetailRenderLine> buildDetailLines(final int contentWidth) {
        final List<DetailRenderLine> lines = new ArrayList<>();
        // The range check covers both no selection (-1) and an index that no longer fits the
        // filtered list.
        if (this.selectedFilteredIndex < 0 || this.selectedFilteredIndex >= this.filtered.size()) {
            appendWrapped(lines, Component.literal("Finding Details"), contentWidth, 0xFFFFFFFF, true);
            appendSpacer(lines, this.font.lineHeight / 3);
            appendWrapped(lines, Component.literal("Select a finding from the list to inspect its rule, subject, evidence, suggested diagnostic check and concrete Quick Fix Hint."), contentWidth, 0xFFB8B8B8, false);
            return lines;
        }

        final ClientScanReport.ClientFinding finding = this.filtered.get(this.selectedFilteredIndex);
        appendWrapped(lines, severityTitle(finding), contentWidth, severityColor(finding.severity()), true);
        appendSpacer(lines, this.font.lineHeight / 3);
        appendWrapped(lines, Component.literal("Category: " + finding.category()), contentWidth, 0xFFAAAAAA, false);
        appendWrapped(lines, Component.literal("Subject: " + finding.subjectId()), contentWidth, 0xFFFFFFFF, false);
        appendSpacer(lines, this.font.lineHeight / 3);
        appendWrapped(lines, Component.literal(finding.message()), contentWidth, 0xFFE6E6E6, false);

        if (!finding.evidence().isBlank()) {
            appendSpacer(lines, this.font.lineHeight / 2);
            appendWrapped(lines, Component.literal("Evidence: " + finding.evidence()), contentWidth, 0xFFB8B8B8, false);
        }

        final ClientScanReport.QuickFix quickFix = finding.quickFix();
        // Suggested Check is hidden when it only repeats the quick fix action, as judged by
        // isRedundantAdvice.
        final boolean suggestedDuplicatesQuickFix = quickFix.present()
                && isRedundantAdvice(finding.suggestedCheck(), quickFix.action());

        if (!finding.suggestedCheck().isBlank() && !suggestedDuplicatesQuickFix) {
            appendSpacer(lines, this.font.lineHeight / 2);
            appendWrapped(lines, Component.literal("Suggested Check: " + finding.suggestedCheck()), contentWidth, 0xFF9FD3FF, false);
        }

        if (quickFix.present()) {
            appendSpacer(lines, 5);
            appendWrapped(lines, Component.literal("Quick Fix Hint"), contentWidth, 0xFF8BE28B, true);
            appendWrapped(lines, Component.literal(quickFix.action()), contentWidth, 0xFFD8F4D8, false);
            if (!quickFix.target().isBlank()) {
                appendWrapped(lines, Component.literal("Target: " + quickFix.target()), contentWidth, 0xFF9FD3FF, false);
            }
            if (!quickFix.example().isBlank()) {
                appendWrapped(lines, Component.literal("Example: " + quickFix.example()), contentWidth, 0xFFFFE6A8, false);
            }
        }

        return lines;
    }

    /**
     * Advice counts as redundant when both normalized texts are equal, or when the shorter has at
     * least 24 characters, is at least 85% of the longer's length, and appears inside it. Example:
     * lengths 30 and 35 pass (3000 >= 2975), but 30 and 36 fail (3000 < 3060).
     */
    private static boolean isRedundantAdvice(final String suggested, final String quickFixAction) {
        final String normalizedSuggested = normalizeAdvice(suggested);
        final String normalizedQuickFix = normalizeAdvice(quickFixAction);

        // Blank or purely symbolic text is never treated as redundant.
        if (normalizedSuggested.isEmpty() || normalizedQuickFix.isEmpty()) {
            return false;
        }

        if (normalizedSuggested.equals(normalizedQuickFix)) {
            return true;
        }

        final String shorter = normalizedSuggested.length() <= normalizedQuickFix.length()
                ? normalizedSuggested
                : normalizedQuickFix;
        final String longer = normalizedSuggested.length() > normalizedQuickFix.length()
                ? normalizedSuggested
                : normalizedQuickFix;

        return shorter.length() >= 24
                && shorter.length() * 100 >= longer.length() * 85
                && longer.contains(shorter);
    }

    /**
     * Lowercases and turns each run of non-alphanumeric characters into one space, so "Remove
     * Mod-X!" becomes "remove mod x".
     */
    private static String normalizeAdvice(final String value) {
        return value
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ")
                .trim()
                .replaceAll("\\s+", " ");
    }

    /**
     * Each wrapped line is one pixel taller than the font line height, which gives the detail text
     * its line spacing.
     */
    private void appendWrapped(final List<DetailRenderLine> lines, final Component text, final int width, final int color, final boolean shadow) {
        for (final FormattedCharSequence line : this.font.split(text, width)) {
            lines.add(new DetailRenderLine(line, color, shadow, this.font.lineHeight + 1));
        }
    }

    /**
     * Spacer rows add vertical space only; null text makes the render loop skip drawing them.
     */
    private void appendSpacer(final List<DetailRenderLine> lines, final int height) {
        lines.add(new DetailRenderLine(null, 0, false, height));
    }

    private void scrollDetailBy(final int delta) {
        this.detailScrollPixels = clamp(this.detailScrollPixels + delta, 0, this.detailMaxScrollPixels);
    }

    /**
     * Bounds are half-open, so the pixel column just right of the list belongs to the gap.
     */
    private boolean isInsideListPanel(final double mouseX, final double mouseY) {
        return mouseX >= this.listLeft && mouseX < this.listLeft + this.listWidth
                && mouseY >= this.listTop && mouseY < this.listTop + this.listHeight;
    }

    private boolean isInsideDetailPanel(final double mouseX, final double mouseY) {
        return mouseX >= this.detailLeft && mouseX < this.detailLeft + this.detailWidth
                && mouseY >= this.detailTop && mouseY < this.detailTop + this.detailHeight;
    }

    /**
     * If min were above max the result would be min; the callers here always pass maxima of zero
     * or more.
     */
    private static int clamp(final int value, final int min, final int max) {
        return Math.max(min, Math.min(max, value));
    }

    private Component severityTitle(final ClientScanReport.ClientFinding finding) {
        return Component.literal(finding.severity() + "  " + finding.ruleId());
    }

    /**
     * Color follows the most severe nonzero count, and all zero counts give green.
     */
    private int summaryColor() {
        if (this.report.errors() > 0) return 0xFFFF6B6B;
        if (this.report.warnings() > 0) return 0xFFFFE066;
        if (this.report.info() > 0) return 0xFF80C8FF;
        return 0xFF8BE28B;
    }

    /**
     * Matching ignores case; an unknown severity gets white.
     */
    private static int severityColor(final String severity) {
        return switch (severity.toUpperCase(Locale.ROOT)) {
            case "ERROR" -> 0xFFFF6B6B;
            case "WARNING" -> 0xFFFFE066;
            case "INFO" -> 0xFF80C8FF;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Drops one trailing character at a time until text plus "..." fits. If even "..." alone is
     * too wide, only "..." is returned.
     */
    private String rowLabel(final ClientScanReport.ClientFinding finding, final int maxPixels) {
        final String raw = finding.severity() + " " + finding.ruleId() + " • " + finding.subjectId();
        if (this.font.width(raw) <= maxPixels) {
            return raw;
        }
        final String suffix = "...";
        String value = raw;
        while (!value.isEmpty() && this.font.width(value + suffix) > maxPixels) {
            value = value.substring(0, value.length() - 1);
        }
        return value + suffix;
    }

    /**
     * Each constant's name is matched case-insensitively against a finding's severity string;
     * label is the button text. ALL matches every finding.
     */
    private enum Filter {
        ALL("All"), ERROR("Errors"), WARNING("Warnings"), INFO("Info");

        private final String label;

        Filter(final String label) {
            this.label = label;
        }

        boolean matches(final ClientScanReport.ClientFinding finding) {
            return this == ALL || this.name().equalsIgnoreCase(finding.severity());
        }
    }

    /**
     * One measured row of detail content; null text marks a spacer, and height is the pixels it
     * advances the layout.
     */
    private record DetailRenderLine(
            @Nullable FormattedCharSequence text,
            int color,
            boolean shadow,
            int height
    ) {
    }
}
