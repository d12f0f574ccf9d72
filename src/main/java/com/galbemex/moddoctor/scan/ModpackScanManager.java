/*
 * Runs every registered rule against every loaded mod as one batch spread across server ticks.
 * start builds a sorted, de-duplicated list of lowercase mod ids and stores one static ActiveScan.
 * onServerTick advances it a bounded slice at a time, and when the last mod completes it clears
 * the static slot and calls finish to print totals and write the report. cancel and
 * onServerStopped drop the scan by clearing the same slot, so at most one batch exists at a time.
 * Progress is kept as a mod index plus a rule index, which lets work stop in the middle of a mod
 * and resume on a later tick.
 */
package com.galbemex.moddoctor.scan;

import com.galbemex.moddoctor.ModDoctor;
import com.galbemex.moddoctor.report.ModpackScanReportWriter;
import com.galbemex.moddoctor.rule.Finding;
import com.galbemex.moddoctor.rule.ModDoctorRule;
import com.galbemex.moddoctor.rule.RuleCheckResult;
import com.galbemex.moddoctor.rule.RuleRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ModpackScanManager {
    /**
     * Number of consecutive ticks without spare time after which one rule is run anyway, so a
     * server that is always busy still makes progress.
     */
    private static final int MAX_DEFERRED_TICKS = 100;
    /**
     * On a tick with spare time, at most this many rules run, and fewer if the time budget below
     * runs out first.
     */
    private static final int MAX_RULES_PER_SPARE_TICK = 8;
    /**
     * Time budget of 2 ms per spare tick; it is only checked after at least one rule has run.
     */
    private static final long MAX_SPARE_TICK_WORK_NANOS = 2_000_000L;
    /**
     * Command run by the clickable link in the completion message.
     */
    private static final String OPEN_MODPACK_RESULTS_CLIENT_COMMAND = "/moddoctormodpackresults";
    /**
     * Null means no batch is running; every static method reads or replaces this single slot.
     */
    private static ActiveScan activeScan;

    private ModpackScanManager() {
    }

    public static boolean isActive() {
        return activeScan != null;
    }

    public static int start(CommandSourceStack source) {
        // Only one batch may exist, so a second start is refused rather than replacing the running
        // scan.
        if (activeScan != null) {
            source.sendFailure(Component.literal("Mod Doctor: a full-modpack scan is already running. Use /moddoctor cancel to stop it."));
            return 0;
        }

        // Ids are lowercased before de-duplication, so ids that differ only in case are scanned
        // once, and sorting gives a fixed scan order.
        List<String> modIds = ModList.get().getMods().stream()
                .map(info -> info.getModId().toLowerCase(Locale.ROOT))
                .distinct()
                .sorted()
                .toList();
        if (modIds.isEmpty()) {
            source.sendFailure(Component.literal("Mod Doctor: no loaded mods were found to scan."));
            return 0;
        }

        // The rule list is copied now, so the batch runs exactly the rules registered at this
        // moment.
        activeScan = new ActiveScan(source, modIds, RuleRegistry.all());
        source.sendSuccess(() -> Component.literal("MOD DOCTOR • FULL MODPACK SCAN").withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Queued " + modIds.size() + " loaded mods. Work will be spread across server ticks to avoid one large scan freeze."), false);
        source.sendSuccess(() -> Component.literal("Use /moddoctor cancel to stop the batch scan."), false);
        return 1;
    }

    public static int cancel(CommandSourceStack source) {
        if (activeScan == null) {
            source.sendFailure(Component.literal("Mod Doctor: no full-modpack scan is currently running."));
            return 0;
        }

        // The local reference keeps the counts readable after the slot is cleared; results
        // gathered so far are dropped and no report is written.
        ActiveScan scan = activeScan;
        activeScan = null;
        source.sendSuccess(() -> Component.literal("Mod Doctor: full-modpack scan cancelled after " + scan.completedMods() + "/" + scan.totalMods() + " mods.")
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        ActiveScan scan = activeScan;
        // Only ticks of the server that started the scan advance it.
        if (scan == null || scan.server() != event.getServer()) {
            return;
        }

        boolean hasSpareTime = event.hasTime();
        // Because of the short-circuit, the counter only grows on ticks without spare time; on the
        // hundredth such tick in a row it returns true and one rule is forced.
        boolean forcedProgress = !hasSpareTime && scan.incrementDeferredTicksAndShouldForce(MAX_DEFERRED_TICKS);
        if (!hasSpareTime && !forcedProgress) {
            return;
        }

        // Any tick that does work resets the counter, so the next forced step needs another 100
        // starved ticks.
        scan.resetDeferredTicks();
        // A forced step runs at most one rule with no time limit, keeping the cost to a busy tick
        // small.
        boolean finished = hasSpareTime
                ? scan.step(MAX_RULES_PER_SPARE_TICK, MAX_SPARE_TICK_WORK_NANOS)
                : scan.step(1, Long.MAX_VALUE);
        // The identity check skips finishing if the slot no longer holds this scan; the slot is
        // cleared before finish so the report is produced once.
        if (finished && activeScan == scan) {
            activeScan = null;
            scan.finish();
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ActiveScan scan = activeScan;
        // Server shutdown drops the scan without a report or message.
        if (scan != null && scan.server() == event.getServer()) {
            activeScan = null;
        }
    }

    /**
     * Cursor state for one batch: modIndex selects the mod, ruleIndex the next rule, and the
     * current fields build up that mod's totals until completeCurrentMod turns them into a
     * ScanResult.
     */
    private static final class ActiveScan {
        private final CommandSourceStack source;
        private final MinecraftServer server;
        private final List<String> modIds;
        private final List<ModDoctorRule> rules;
        private final List<ScanResult> completedResults = new ArrayList<>();
        /**
         * Set at construction, so the reported wall time also counts ticks spent waiting between
         * steps.
         */
        private final long batchStartedNanos = System.nanoTime();

        private int modIndex;
        private int ruleIndex;
        private int currentChecked;
        private int deferredTicks;
        /**
         * Next multiple of 10 percent at which a progress line is sent.
         */
        private int nextProgressPercent = 10;
        private long currentStartedNanos;
        /**
         * Null between mods; step creates it on demand through beginCurrentMod.
         */
        private ScanContext currentContext;
        private final List<Finding> currentFindings = new ArrayList<>();

        private ActiveScan(CommandSourceStack source, List<String> modIds, List<ModDoctorRule> rules) {
            this.source = source;
            this.server = source.getServer();
            this.modIds = List.copyOf(modIds);
            this.rules = List.copyOf(rules);
        }

        MinecraftServer server() {
            return server;
        }

        int completedMods() {
            return completedResults.size();
        }

        int totalMods() {
            return modIds.size();
        }

        /**
         * Returns true from the maximum-th consecutive call onward until resetDeferredTicks is
         * called.
         */
        boolean incrementDeferredTicksAndShouldForce(int maximum) {
            deferredTicks++;
            return deferredTicks >= maximum;
        }

        void resetDeferredTicks() {
            deferredTicks = 0;
        }

        /**
         * Returns true once every mod is complete. The loop stops after maximumRules rules, or
         * once the time budget is spent and at least one rule ran. A step may finish one mod and
         * go on into the next: with 20 rules and a limit of 8, the third step runs the last 4
         * rules of one mod, completes it, then runs 4 rules of the next.
         */
        boolean step(int maximumRules, long maximumWorkNanos) {
            if (modIndex >= modIds.size()) {
                return true;
            }

            int rulesExecuted = 0;
            long workStartedNanos = System.nanoTime();
            while (modIndex < modIds.size()) {
                if (currentContext == null) {
                    beginCurrentMod();
                }
                // With an empty rule list no rule runs and rulesExecuted stays zero, so the loop
                // never breaks and every mod completes within one call.
                if (ruleIndex < rules.size()) {
                    ModDoctorRule rule = rules.get(ruleIndex++);
                    RuleCheckResult result = RuleEngine.evaluateRule(currentContext, rule);
                    currentChecked += result.checkedCount();
                    currentFindings.addAll(result.findings());
                    rulesExecuted++;
                }
                // Checked straight after running a rule, so a mod completes in the same step as
                // its last rule rather than one call later.
                if (ruleIndex >= rules.size()) {
                    completeCurrentMod();
                }
                if (modIndex >= modIds.size()) {
                    return true;
                }
                if (rulesExecuted >= maximumRules || (rulesExecuted > 0 && System.nanoTime() - workStartedNanos >= maximumWorkNanos)) {
                    break;
                }
            }
            return false;
        }

        private void beginCurrentMod() {
            String modId = modIds.get(modIndex);
            currentContext = new ScanContext(modId, server, source);
            currentStartedNanos = System.nanoTime();
            currentChecked = 0;
            currentFindings.clear();
            ruleIndex = 0;
        }

        private void completeCurrentMod() {
            String modId = modIds.get(modIndex);
            completedResults.add(new ScanResult(modId, currentChecked, System.nanoTime() - currentStartedNanos, currentFindings));
            modIndex++;
            currentContext = null;
            ruleIndex = 0;
            currentChecked = 0;
            currentFindings.clear();
            announceProgressIfNeeded();
        }

        private void announceProgressIfNeeded() {
            // Long multiplication avoids int overflow, and the division rounds down: 7 of 30 mods
            // gives 700 / 30 = 23 percent.
            int percent = (int) ((completedResults.size() * 100L) / modIds.size());
            // A line is sent when the threshold is reached, and always after the final mod
            // whatever the percentage.
            if (percent < nextProgressPercent && completedResults.size() < modIds.size()) {
                return;
            }
            String lastMod = completedResults.get(completedResults.size() - 1).targetModId();
            source.sendSuccess(() -> Component.literal("Mod Doctor progress: " + completedResults.size() + "/" + modIds.size()
                    + " mods (" + percent + "%) • last: " + lastMod).withStyle(ChatFormatting.GRAY), false);
            // Moves past every threshold already reached, so a jump from under 10 to 37 percent
            // sends one line and sets the next threshold to 40.
            while (nextProgressPercent <= percent) {
                nextProgressPercent += 10;
            }
        }

        /**
         * Totals are summed over the per-mod results, and the duration is shown in whole
         * milliseconds by integer division.
         */
        void finish() {
            long durationNanos = System.nanoTime() - batchStartedNanos;
            long checked = completedResults.stream().mapToLong(ScanResult::checkedCount).sum();
            long errors = completedResults.stream().mapToLong(ScanResult::errorCount).sum();
            long warnings = completedResults.stream().mapToLong(ScanResult::warningCount).sum();
            long info = completedResults.stream().mapToLong(ScanResult::infoCount).sum();

            source.sendSuccess(() -> Component.literal("MOD DOCTOR • MODPACK SCAN COMPLETE").withStyle(ChatFormatting.AQUA), false);
            source.sendSuccess(() -> Component.literal(completedResults.size() + " mods scanned • " + checked + " entries checked • " + durationNanos / 1_000_000L + " ms wall time"), false);
            source.sendSuccess(() -> Component.literal("Errors: " + errors + " | Warnings: " + warnings + " | Info: " + info), false);
            // A failure to write the report is sent to the command source as a failure message
            // instead of propagating out of the tick handler.
            try {
                ModpackScanReportWriter.ModpackScanReportFiles files = ModpackScanReportWriter.write(server, completedResults, durationNanos);
                source.sendSuccess(() -> Component.literal("Report saved: logs/moddoctor/modpack-latest.txt").withStyle(ChatFormatting.DARK_GRAY), false);
                // The link runs a client-side command, so it is only offered when the server is
                // singleplayer.
                if (server.isSingleplayer()) {
                    source.sendSuccess(ModpackScanManager::modpackResultsScreenLink, false);
                }
                ModDoctor.LOGGER.info("Mod Doctor full-modpack report written to {}", files.latestText());
            } catch (IOException exception) {
                source.sendFailure(Component.literal("Mod Doctor could not write the modpack report: " + ModpackScanManager.safeMessage(exception)));
            }
        }
    }

    /**
     * Green underlined text that runs the results command when clicked and shows a hint on hover.
     */
    private static Component modpackResultsScreenLink() {
        return Component.literal("[Open modpack results]")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand(OPEN_MODPACK_RESULTS_CLIENT_COMMAND))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open the local Mod Doctor full-modpack results GUI"))));
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }
}
