/*
 * Provides an in-game screen for editing Mod Doctor rule settings: which rules are disabled,
 * per-rule severity overrides, and whether standalone empty tags are reported. The public
 * constructor reads the config into a working copy and an identical saved snapshot. Buttons edit
 * only the working copy, and refreshDirty compares it with the snapshot to flag unsaved changes.
 * Changing category or page, or resetting, builds a fresh screen through reopen, which carries
 * both copies so edits survive the rebuild. Nothing reaches the config until saveAndClose writes
 * it and saves the spec; Cancel only returns to the parent screen.
 */
package com.galbemex.moddoctor.client.gui;

import com.galbemex.moddoctor.Config;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCategory;
import com.galbemex.moddoctor.rule.RuleRegistry;
import com.galbemex.moddoctor.rule.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public final class ModDoctorConfigScreen extends Screen {
    private static final int OUTER_MARGIN = 18;
    private static final int HEADER_TOP = 12;
    private static final int HEADER_HEIGHT = 58;
    /**
     * Evaluates to 12 + 58 + 8 = 78. The 22-pixel toolbar buttons therefore end at 100, which
     * leaves a gap before the first rule row at ROW_TOP 112.
     */
    private static final int TOOLBAR_TOP = HEADER_TOP + HEADER_HEIGHT + 8;
    private static final int ROW_TOP = 112;
    private static final int ROW_HEIGHT = 42;
    private static final int ROW_GAP = 4;
    private static final int FOOTER_HEIGHT = 46;
    private static final int CONTROL_RIGHT_INSET = 8;

    /**
     * The screen that onClose switches back to. It may be null, and it is passed unchanged to
     * every reopened instance.
     */
    private final @Nullable Screen parent;
    /**
     * Working set of normalized rule ids, trimmed and upper-cased, that the user has switched off.
     * Row buttons mutate it in place.
     */
    private final Set<String> disabledRules;
    private final Map<String, Severity> severityOverrides;
    /**
     * Snapshot of the config as it stood when the screen was first opened. It is only read by
     * refreshDirty and handed on by reopen, so "unsaved" always means "differs from the stored
     * config", even after several rebuilds.
     */
    private final Set<String> savedDisabledRules;
    private final Map<String, Severity> savedSeverityOverrides;

    private boolean reportStandaloneEmptyTags;
    private final boolean savedReportStandaloneEmptyTags;

    private CategoryFilter categoryFilter;
    private int page;
    private boolean dirty;
    /**
     * Empty until init fills it, so any rendering before init draws no rows.
     */
    private List<ModDoctorRule> visibleRules = List.of();
    /**
     * Number of rule rows that fit on one page. It stays zero until init computes it, which is why
     * maxPage and the renderer guard against zero.
     */
    private int rowsPerPage;

    /**
     * Each config value is read and parsed twice, so the working and saved collections start equal
     * but are separate objects. Dirty therefore starts false.
     */
    public ModDoctorConfigScreen(@Nullable Screen parent) {
        this(
                parent,
                normalizeDisabled(Config.DISABLED_RULES.get()),
                parseOverrides(Config.SEVERITY_OVERRIDES.get()),
                Config.reportStandaloneEmptyTags(),
                normalizeDisabled(Config.DISABLED_RULES.get()),
                parseOverrides(Config.SEVERITY_OVERRIDES.get()),
                Config.reportStandaloneEmptyTags(),
                CategoryFilter.ALL,
                0
        );
    }

    private ModDoctorConfigScreen(
            @Nullable Screen parent,
            Set<String> disabledRules,
            Map<String, Severity> severityOverrides,
            boolean reportStandaloneEmptyTags,
            Set<String> savedDisabledRules,
            Map<String, Severity> savedSeverityOverrides,
            boolean savedReportStandaloneEmptyTags,
            CategoryFilter categoryFilter,
            int page
    ) {
        super(Minecraft.getInstance(), Minecraft.getInstance().font, Component.literal("Mod Doctor Configuration"));
        this.parent = parent;
        // Copying every collection means each screen instance owns its own sets and maps. Edits on
        // a reopened screen never alter the collections of the instance that created it.
        this.disabledRules = new HashSet<>(disabledRules);
        this.severityOverrides = new HashMap<>(severityOverrides);
        this.savedDisabledRules = new HashSet<>(savedDisabledRules);
        this.savedSeverityOverrides = new HashMap<>(savedSeverityOverrides);
        this.savedReportStandaloneEmptyTags = savedReportStandaloneEmptyTags;
        this.reportStandaloneEmptyTags = reportStandaloneEmptyTags;
        this.categoryFilter = categoryFilter;
        // Only the lower bound is enforced here. The upper bound depends on rowsPerPage, which is
        // not known until init runs.
        this.page = Math.max(0, page);
        this.refreshDirty();
    }

    @Override
    protected void init() {
        super.init();

        // Recomputed every time init runs. The ALL filter matches every category, and the other
        // filters match one category each.
        this.visibleRules = RuleRegistry.all().stream()
                .filter(rule -> this.categoryFilter.matches(rule.category()))
                .toList();

        int footerTop = this.height - FOOTER_HEIGHT;
        // Example: height 240 gives footerTop 194 and 194 - 112 - 8 = 74, so 74 / 46 = 1 row per
        // page. Height 480 gives 434 - 120 = 314, so 6 rows. The ROW_HEIGHT floor and the max(1,
        // ...) keep at least one row on very short windows.
        int listHeight = Math.max(ROW_HEIGHT, footerTop - ROW_TOP - ROW_GAP * 2);
        this.rowsPerPage = Math.max(1, listHeight / (ROW_HEIGHT + ROW_GAP));

        int maxPage = this.maxPage();
        // A page carried over from a different filter or window size may now be past the end, so
        // it is pulled back to the last valid page.
        this.page = Math.min(this.page, maxPage);

        int toolbarWidth = this.width - OUTER_MARGIN * 2;
        // Each toolbar button takes a third of the usable width, clamped to 150–230 and 170–250
        // pixels.
        int categoryWidth = Math.min(230, Math.max(150, toolbarWidth / 3));
        int emptyTagWidth = Math.min(250, Math.max(170, toolbarWidth / 3));

        this.addRenderableWidget(Button.builder(this.categoryLabel(), button -> this.cycleCategory())
                .bounds(OUTER_MARGIN, TOOLBAR_TOP, categoryWidth, 22)
                .build());

        // Toggles the flag in place and only relabels this button. No rebuild is needed because
        // the layout does not change.
        this.addRenderableWidget(Button.builder(this.emptyTagLabel(), button -> {
                    this.reportStandaloneEmptyTags = !this.reportStandaloneEmptyTags;
                    this.refreshDirty();
                    button.setMessage(this.emptyTagLabel());
                })
                .tooltip(Tooltip.create(this.standaloneEmptyTagsTooltip()))
                .bounds(OUTER_MARGIN + categoryWidth + 8, TOOLBAR_TOP, emptyTagWidth, 22)
                .build());

        // Index range of visibleRules shown on this page. end is capped at the list size, so a
        // final page can be partly filled.
        int start = this.page * this.rowsPerPage;
        int end = Math.min(this.visibleRules.size(), start + this.rowsPerPage);

        // Example: width 480 gives 480 / 3 = 160, which is raised to 220. controlsLeft is then 480
        // - 18 - 8 - 220 = 234, and the severity button is 220 - 96 - 6 = 118 pixels wide.
        int controlsWidth = Math.min(270, Math.max(220, this.width / 3));
        int enableWidth = 96;
        int severityWidth = controlsWidth - enableWidth - 6;
        int controlsLeft = this.width - OUTER_MARGIN - CONTROL_RIGHT_INSET - controlsWidth;

        for (int i = start; i < end; i++) {
            ModDoctorRule rule = this.visibleRules.get(i);
            // Rows are stacked from ROW_TOP at 46-pixel steps, counted from the page start rather
            // than from the list start.
            int rowY = ROW_TOP + (i - start) * (ROW_HEIGHT + ROW_GAP);

            // Membership is keyed by the normalized id, so a config entry written in lower case or
            // with spaces still matches this rule.
            Button enabled = Button.builder(this.enabledLabel(rule), button -> {
                        String id = normalizeId(rule.id());
                        if (this.disabledRules.contains(id)) {
                            this.disabledRules.remove(id);
                        } else {
                            this.disabledRules.add(id);
                        }
                        this.refreshDirty();
                        button.setMessage(this.enabledLabel(rule));
                    })
                    .tooltip(Tooltip.create(this.ruleEnabledTooltip(rule)))
                    .bounds(controlsLeft, rowY + 11, enableWidth, 22)
                    .build();
            this.addRenderableWidget(enabled);

            // Each press advances the rule to the next value of the cycle defined in cycleSeverity
            // and relabels the button in place.
            Button severity = Button.builder(this.severityLabel(rule), button -> {
                        this.cycleSeverity(rule);
                        this.refreshDirty();
                        button.setMessage(this.severityLabel(rule));
                    })
                    .bounds(controlsLeft + enableWidth + 6, rowY + 11, severityWidth, 22)
                    .build();
            this.addRenderableWidget(severity);
        }

        int footerY = this.height - 26;

        // Paging goes through reopen, so the widget list is rebuilt for the new slice while the
        // working edits are kept.
        Button previous = Button.builder(Component.literal("< Prev"), button -> this.reopen(this.categoryFilter, Math.max(0, this.page - 1)))
                .bounds(OUTER_MARGIN, footerY, 72, 20)
                .build();
        previous.active = this.page > 0;
        this.addRenderableWidget(previous);

        Button next = Button.builder(Component.literal("Next >"), button -> this.reopen(this.categoryFilter, Math.min(this.maxPage(), this.page + 1)))
                .bounds(OUTER_MARGIN + 78, footerY, 72, 20)
                .build();
        // Disables Next on the last page. With no rules, maxPage is 0, so both Prev and Next are
        // inactive.
        next.active = this.page < this.maxPage();
        this.addRenderableWidget(next);

        // The three footer buttons are right-aligned with 6-pixel gaps: Save spans
        // width-108..width-18, Cancel spans width-192..width-114, and Reset spans
        // width-276..width-198.
        this.addRenderableWidget(Button.builder(Component.literal("Reset All"), button -> this.resetAll())
                .bounds(this.width - OUTER_MARGIN - 258, footerY, 78, 20)
                .build());

        // Cancel writes nothing. The working copies are simply dropped along with this screen.
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose())
                .bounds(this.width - OUTER_MARGIN - 174, footerY, 78, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Save & Done"), button -> this.saveAndClose())
                .bounds(this.width - OUTER_MARGIN - 90, footerY, 90, 20)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the transparent background; the header, rows and footer are drawn in
        // extractRenderState.
        this.extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The header panel spans x = 8 to width - 8. The outline width, width - 16, is chosen to
        // match the fill exactly.
        graphics.fill(OUTER_MARGIN - 10, HEADER_TOP, this.width - OUTER_MARGIN + 10, HEADER_TOP + HEADER_HEIGHT, 0xC0101010);
        graphics.outline(OUTER_MARGIN - 10, HEADER_TOP, this.width - (OUTER_MARGIN - 10) * 2, HEADER_HEIGHT, 0xFF3A6D91);
        graphics.text(this.font, Component.literal("MOD DOCTOR • RULE CONFIGURATION"), OUTER_MARGIN, HEADER_TOP + 6, 0xFF55FFFF, true);
        graphics.text(this.font, Component.literal("Enable or disable individual checks and override their severity without editing config text."), OUTER_MARGIN, HEADER_TOP + 22, 0xFFE0E0E0, false);
        graphics.text(this.font, Component.literal("Default keeps the severity defined by the rule itself."), OUTER_MARGIN, HEADER_TOP + 37, 0xFFAAAAAA, false);

        // The max(1, ...) guards keep the page span positive even if this runs before init has set
        // rowsPerPage.
        int start = this.page * Math.max(1, this.rowsPerPage);
        int end = Math.min(this.visibleRules.size(), start + Math.max(1, this.rowsPerPage));
        int controlsWidth = Math.min(270, Math.max(220, this.width / 3));
        int controlsLeft = this.width - OUTER_MARGIN - CONTROL_RIGHT_INSET - controlsWidth;
        int textRight = controlsLeft - 10;

        for (int i = start; i < end; i++) {
            ModDoctorRule rule = this.visibleRules.get(i);
            int rowY = ROW_TOP + (i - start) * (ROW_HEIGHT + ROW_GAP);
            int rowWidth = this.width - OUTER_MARGIN * 2;
            // Disabled rules get a grey border and dimmed text; enabled rules are framed in their
            // category's colour.
            int borderColor = this.isDisabled(rule) ? 0xFF4D4D4D : categoryColor(rule.category());
            graphics.fill(OUTER_MARGIN, rowY, OUTER_MARGIN + rowWidth, rowY + ROW_HEIGHT, 0xA0141414);
            graphics.outline(OUTER_MARGIN, rowY, rowWidth, ROW_HEIGHT, borderColor);

            // The display name is looked up by the raw rule id, not the normalized one. Unknown
            // ids fall back to showing the id twice.
            Component title = Component.literal(rule.id() + "  •  " + displayName(rule.id()));
            graphics.text(this.font, title, OUTER_MARGIN + 8, rowY + 7, this.isDisabled(rule) ? 0xFF888888 : 0xFFFFFFFF, true);

            String meta = categoryName(rule.category()) + "  •  Default: " + rule.defaultSeverity();
            // If the category plus default-severity line is wider than the text column, only the
            // category name is shown. The column is treated as at least 30 pixels wide.
            if (this.font.width(meta) > Math.max(30, textRight - OUTER_MARGIN - 16)) {
                meta = categoryName(rule.category());
            }
            graphics.text(this.font, Component.literal(meta), OUTER_MARGIN + 8, rowY + 23, this.isDisabled(rule) ? 0xFF777777 : 0xFFAAAAAA, false);
        }

        if (this.visibleRules.isEmpty()) {
            graphics.centeredText(this.font, Component.literal("No rules in this category."), this.width / 2, ROW_TOP + 16, 0xFFAAAAAA);
        }

        int footerTop = this.height - FOOTER_HEIGHT;
        graphics.fill(0, footerTop, this.width, this.height, 0xC0101010);
        graphics.fill(0, footerTop, this.width, footerTop + 1, 0xFF404040);
        // Example: 13 visible rules at 6 per page give maxPage 2, so the first page reads "Page
        // 1/3  •  13 rule(s)". The unsaved marker is appended and the text turns yellow while
        // dirty is set.
        String pageText = "Page " + (this.page + 1) + "/" + (this.maxPage() + 1)
                + "  •  " + this.visibleRules.size() + " rule(s)"
                + (this.dirty ? "  •  Unsaved changes" : "");
        graphics.centeredText(this.font, Component.literal(pageText), this.width / 2, footerTop + 5, this.dirty ? 0xFFFFE066 : 0xFFAAAAAA);

        // Widgets are drawn after the panels so the buttons sit on top of the row backgrounds.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Shared by Cancel and Save & Done. Switching screens discards this instance and its
        // working state.
        this.minecraft.gui.setScreen(this.parent);
    }

    private void cycleCategory() {
        CategoryFilter[] values = CategoryFilter.values();
        // The modulo wraps from the last filter, DATAGEN, back to ALL. A category change always
        // starts on page 0.
        int next = (this.categoryFilter.ordinal() + 1) % values.length;
        this.reopen(values[next], 0);
    }

    private void reopen(CategoryFilter filter, int nextPage) {
        // Hands over the live working collections and the saved snapshot. The new constructor
        // copies them, and dirty is recomputed there.
        this.minecraft.gui.setScreen(new ModDoctorConfigScreen(
                this.parent,
                this.disabledRules,
                this.severityOverrides,
                this.reportStandaloneEmptyTags,
                this.savedDisabledRules,
                this.savedSeverityOverrides,
                this.savedReportStandaloneEmptyTags,
                filter,
                nextPage
        ));
    }

    private void resetAll() {
        // Clears only the working state. The saved snapshot is untouched, so the screen shows
        // unsaved changes until the user saves or cancels.
        this.disabledRules.clear();
        this.severityOverrides.clear();
        this.reportStandaloneEmptyTags = false;
        this.refreshDirty();
        this.reopen(this.categoryFilter, 0);
    }

    private void saveAndClose() {
        // Sorting gives the config file a stable order regardless of HashSet or HashMap iteration
        // order.
        List<String> disabled = new ArrayList<>(this.disabledRules);
        disabled.sort(String::compareTo);

        // Each override is written as ID=SEVERITY, the same form parseOverrides reads back when
        // the screen is next opened.
        List<String> overrides = this.severityOverrides.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue().name())
                .toList();

        // All three values are set before a single SPEC.save call persists them. dirty is then
        // cleared before leaving the screen.
        Config.DISABLED_RULES.set(disabled);
        Config.SEVERITY_OVERRIDES.set(overrides);
        Config.REPORT_STANDALONE_EMPTY_TAGS.set(this.reportStandaloneEmptyTags);
        Config.SPEC.save();
        this.dirty = false;
        this.onClose();
    }

    private void refreshDirty() {
        // Set and map equality compare contents. A rule toggled off and back on, or a severity
        // cycled back to Default, therefore clears the flag again.
        this.dirty = !this.disabledRules.equals(this.savedDisabledRules)
                || !this.severityOverrides.equals(this.savedSeverityOverrides)
                || this.reportStandaloneEmptyTags != this.savedReportStandaloneEmptyTags;
    }

    private void cycleSeverity(ModDoctorRule rule) {
        String id = normalizeId(rule.id());
        // A missing entry means Default. The cycle is Default → ERROR → WARNING → INFO → Default.
        Severity current = this.severityOverrides.get(id);
        if (current == null) {
            this.severityOverrides.put(id, Severity.ERROR);
            return;
        }

        switch (current) {
            case ERROR -> this.severityOverrides.put(id, Severity.WARNING);
            case WARNING -> this.severityOverrides.put(id, Severity.INFO);
            // Going back to Default removes the key rather than storing a value, so the map can
            // become equal to the saved snapshot again.
            case INFO -> this.severityOverrides.remove(id);
        }
    }

    private boolean isDisabled(ModDoctorRule rule) {
        return this.disabledRules.contains(normalizeId(rule.id()));
    }

    private Component enabledLabel(ModDoctorRule rule) {
        return Component.literal(this.isDisabled(rule) ? "Disabled" : "Enabled");
    }

    private Component severityLabel(ModDoctorRule rule) {
        Severity override = this.severityOverrides.get(normalizeId(rule.id()));
        return Component.literal("Severity: " + (override == null ? "Default" : override.name()));
    }

    private Component categoryLabel() {
        return Component.literal("Category: " + this.categoryFilter.label);
    }

    private Component emptyTagLabel() {
        return Component.literal("Standalone Empty Tags: " + (this.reportStandaloneEmptyTags ? "ON" : "OFF"));
    }

    private Component standaloneEmptyTagsTooltip() {
        return Component.literal(
                "Controls whether empty runtime tags are reported by themselves.\n\n"
                        + "OFF: Standalone empty tags stay hidden unless another rule proves that they cause a real problem.\n"
                        + "ON: Standalone empty tags are included in scan results as INFO so you can inspect them manually."
        );
    }

    private Component ruleEnabledTooltip(ModDoctorRule rule) {
        return Component.literal(
                rule.id() + " - " + displayName(rule.id()) + "\n"
                        + ruleDescription(rule.id())
                        + "\n\n"
                        + "Enabled: This rule runs during scans and can create findings.\n"
                        + "Disabled: This rule is skipped completely and will not create findings."
        );
    }

    /**
     * Zero-based index of the last page, computed as (size - 1) / rowsPerPage. With 12 rules and 6
     * rows per page this gives 1, meaning two pages.
     */
    private int maxPage() {
        if (this.visibleRules.isEmpty() || this.rowsPerPage <= 0) {
            return 0;
        }
        return (this.visibleRules.size() - 1) / this.rowsPerPage;
    }

    /**
     * Skips null and blank entries and normalizes the rest. Duplicates that differ only in case or
     * surrounding spaces collapse into one set entry.
     */
    private static Set<String> normalizeDisabled(List<? extends String> values) {
        Set<String> result = new HashSet<>();
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                result.add(normalizeId(value));
            }
        }
        return result;
    }

    private static Map<String, Severity> parseOverrides(List<? extends String> values) {
        Map<String, Severity> result = new HashMap<>();
        for (String value : values) {
            if (value == null) {
                continue;
            }
            // The limit of 2 splits at the first '=' only, so " md-asset-002 = warning " yields
            // the key "MD-ASSET-002" and the value " warning ". Entries without '=' or with a
            // blank key are skipped.
            String[] parts = value.trim().split("=", 2);
            if (parts.length != 2 || parts[0].isBlank()) {
                continue;
            }
            try {
                // Severity names are matched case-insensitively after trimming. An unknown name
                // makes valueOf throw, and that entry is dropped. If an id appears twice, the
                // later entry wins.
                result.put(normalizeId(parts[0]), Severity.valueOf(parts[1].trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // Invalid entries are ignored.
            }
        }
        return result;
    }

    private static String normalizeId(String ruleId) {
        // Every map and set lookup in this screen goes through this method. Locale.ROOT keeps
        // upper-casing independent of the user's language settings.
        return ruleId.trim().toUpperCase(Locale.ROOT);
    }

    private static String categoryName(RuleCategory category) {
        // Being a switch expression without a default, this must cover every RuleCategory constant
        // to compile, so any new category has to be added here.
        return switch (category) {
            case REGISTRY -> "Registry";
            case ASSET -> "Assets";
            case LOCALIZATION -> "Localization";
            case LOOT -> "Loot";
            case RECIPE -> "Recipes";
            case TAG -> "Tags";
            case FLUID -> "Fluids";
            case MENU_SCREEN -> "Menus / Screens";
            case ENTITY -> "Entities";
            case DATAGEN -> "Datagen";
            case INTERNAL -> "Internal";
        };
    }

    /**
     * Opaque ARGB border colours, one per category, used for enabled rows.
     */
    private static int categoryColor(RuleCategory category) {
        return switch (category) {
            case REGISTRY -> 0xFF70B7A5;
            case ASSET -> 0xFF5EA8E6;
            case LOCALIZATION -> 0xFF9B7DE3;
            case LOOT -> 0xFFE4A85B;
            case RECIPE -> 0xFFE07A5F;
            case TAG -> 0xFF81B29A;
            case FLUID -> 0xFF4EA5D9;
            case MENU_SCREEN -> 0xFFB784D7;
            case ENTITY -> 0xFFD887B2;
            case DATAGEN -> 0xFF7BBF6A;
            case INTERNAL -> 0xFFE06C75;
        };
    }

    private static String ruleDescription(String ruleId) {
        // Matches the exact, case-sensitive rule id. Any other id gets a generic sentence.
        return switch (ruleId) {
            case "MD-REGISTRY-000" -> "Builds the target mod's registry inventory used by other checks.";
            case "MD-REGISTRY-001" -> "Checks suspicious block-to-item relationships without requiring every block to have an item form.";
            case "MD-LANG-001" -> "Checks whether a required English language file exists and can be read.";
            case "MD-LANG-002" -> "Checks unresolved block, item, and entity translation keys while allowing runtime-generated display names.";
            case "MD-ASSET-001" -> "Checks packaged asset JSON files for malformed JSON and invalid resource identifiers.";
            case "MD-ASSET-002" -> "Checks whether referenced block and item models actually exist.";
            case "MD-ASSET-003" -> "Checks whether model texture references resolve to real packaged textures or valid atlas sprites.";
            case "MD-ASSET-004" -> "Checks for missing packaged client item definitions when one is expected.";
            case "MD-ASSET-005" -> "Checks for missing packaged blockstate definitions on model-rendered blocks.";
            case "MD-LOOT-001" -> "Checks blocks that declare loot tables but are missing the corresponding packaged loot-table JSON.";
            case "MD-LOOT-002" -> "Checks packaged loot-table JSON files for malformed data.";
            case "MD-LOOT-003" -> "Checks required item references inside loot tables for unresolved items.";
            case "MD-RECIPE-001" -> "Checks active runtime recipes for ingredients or ingredient tags that resolve to zero items.";
            case "MD-RECIPE-002" -> "Checks packaged recipes that failed to reach runtime for unresolved vanilla-style item or tag ingredients.";
            case "MD-TAG-001" -> "Reports runtime tags that currently resolve to zero entries when standalone empty-tag reporting is enabled.";
            case "MD-FLUID-001" -> "Checks that registered fluids provide a valid FluidType contract.";
            case "MD-FLUID-002" -> "Checks source and flowing fluid variants for a consistent family relationship.";
            case "MD-FLUID-003" -> "Checks standard fluid bucket relationships when a bucket is provided.";
            case "MD-FLUID-004" -> "Checks that a fluid's FluidType is actually registered with NeoForge.";
            case "MD-MENU-001" -> "Checks client-side MenuType registrations that are missing a standard screen factory.";
            case "MD-MENU-002" -> "Reports failures while resolving a registered menu's client screen mapping.";
            case "MD-ENTITY-001" -> "Checks client-rendered EntityTypes that are missing an entity renderer, including special renderer families.";
            case "MD-ENTITY-002" -> "Reports failures while resolving an EntityType's renderer mapping.";
            case "MD-DATAGEN-001" -> "Compares generated resources with runtime resources and reports generated files missing at runtime.";
            case "MD-DATAGEN-002" -> "Reports generated and runtime resources whose contents differ.";
            case "MD-DATAGEN-003" -> "Reports failures while reading generated resource output for comparison.";
            default -> "Controls this Mod Doctor validation rule.";
        };
    }

    /**
     * Falls back to the id itself for rules not listed, so new rules still show something
     * readable.
     */
    private static String displayName(String ruleId) {
        return switch (ruleId) {
            case "MD-REGISTRY-000" -> "Registry Inventory";
            case "MD-REGISTRY-001" -> "Block / Item Relationship";
            case "MD-LANG-001" -> "English Language File";
            case "MD-LANG-002" -> "Missing Translation Key";
            case "MD-ASSET-001" -> "Asset JSON Integrity";
            case "MD-ASSET-002" -> "Missing Model Reference";
            case "MD-ASSET-003" -> "Missing Texture Reference";
            case "MD-ASSET-004" -> "Missing Client Item Definition";
            case "MD-ASSET-005" -> "Missing Blockstate Definition";
            case "MD-LOOT-001" -> "Missing Block Loot Table";
            case "MD-LOOT-002" -> "Loot Table JSON Integrity";
            case "MD-LOOT-003" -> "Loot Item Reference";
            case "MD-RECIPE-001" -> "Runtime Recipe Ingredient Resolution";
            case "MD-RECIPE-002" -> "Packaged Recipe Ingredient Resolution";
            case "MD-TAG-001" -> "Standalone Empty Runtime Tag";
            case "MD-FLUID-001" -> "FluidType Contract";
            case "MD-FLUID-002" -> "Source / Flowing Family";
            case "MD-FLUID-003" -> "Bucket Relationship";
            case "MD-FLUID-004" -> "FluidType Registration";
            case "MD-MENU-001" -> "Missing Menu Screen";
            case "MD-MENU-002" -> "Menu Screen Lookup";
            case "MD-ENTITY-001" -> "Missing Entity Renderer";
            case "MD-ENTITY-002" -> "Entity Renderer Lookup";
            case "MD-DATAGEN-001" -> "Generated Resource Missing At Runtime";
            case "MD-DATAGEN-002" -> "Generated / Runtime Difference";
            case "MD-DATAGEN-003" -> "Generated Output Read Failure";
            default -> ruleId;
        };
    }

    /**
     * Toolbar filters cycled in declaration order by cycleCategory. There is no INTERNAL entry, so
     * INTERNAL rules appear only under ALL.
     */
    private enum CategoryFilter {
        ALL("All", null),
        REGISTRY("Registry", RuleCategory.REGISTRY),
        ASSET("Assets", RuleCategory.ASSET),
        LOCALIZATION("Localization", RuleCategory.LOCALIZATION),
        LOOT("Loot", RuleCategory.LOOT),
        RECIPE("Recipes", RuleCategory.RECIPE),
        TAG("Tags", RuleCategory.TAG),
        FLUID("Fluids", RuleCategory.FLUID),
        MENU_SCREEN("Menus / Screens", RuleCategory.MENU_SCREEN),
        ENTITY("Entities", RuleCategory.ENTITY),
        DATAGEN("Datagen", RuleCategory.DATAGEN);

        private final String label;
        private final @Nullable RuleCategory category;

        CategoryFilter(String label, @Nullable RuleCategory category) {
            this.label = label;
            this.category = category;
        }

        boolean matches(RuleCategory candidate) {
            // A null category marks the ALL filter, which accepts every rule.
            return this.category == null || this.category == candidate;
        }
    }
}
