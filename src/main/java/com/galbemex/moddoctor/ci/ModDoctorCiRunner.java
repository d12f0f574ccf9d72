/*
 * Runs a one-shot headless CI scan once the server has started, then stops the server and exits
 * the JVM with 0 for a pass, 1 when the fail-on threshold is met, or 2 for an internal or setup
 * failure. onServerStarted loads the configuration, scans the target mod, writes the reports and
 * the CI summary, prints the summary and calls requestCleanExit. requestCleanExit and
 * onServerStopped share requestedExitCode and the SERVER_STOPPED latch, so the exit thread waits
 * for the stop event before calling System.exit.
 */
package com.galbemex.moddoctor.ci;

import com.galbemex.moddoctor.ModDoctor;
import com.galbemex.moddoctor.report.ScanReportFiles;
import com.galbemex.moddoctor.report.ScanReportWriter;
import com.galbemex.moddoctor.rule.RuleRegistry;
import com.galbemex.moddoctor.scan.RuleEngine;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.ScanResult;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class ModDoctorCiRunner {
    public static final String SUMMARY_PREFIX = "MOD_DOCTOR_CI_SUMMARY ";

    private static final int EXIT_PASS = 0;
    private static final int EXIT_FINDINGS = 1;
    private static final int EXIT_INFRASTRUCTURE = 2;

    /**
     * onServerStopped releases this latch once an exit has been requested; the exit thread waits
     * on it.
     */
    private static final CountDownLatch SERVER_STOPPED = new CountDownLatch(1);
    private static final AtomicBoolean STARTED = new AtomicBoolean();
    private static volatile Integer requestedExitCode;

    private ModDoctorCiRunner() {
    }

    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();

        Optional<CiScanConfiguration> optionalConfiguration;
        try {
            optionalConfiguration = CiScanConfiguration.loadIfEnabled();
        } catch (RuntimeException exception) {
            // A bad CI setting must not break an integrated client world, so there it is only
            // logged. On a dedicated server it becomes exit code 2 with an empty target.
            if (server.isSingleplayer()) {
                ModDoctor.LOGGER.error("Ignoring invalid Mod Doctor CI configuration in an integrated client session: {}", safeMessage(exception));
                return;
            }
            failBeforeScan(server, "", safeMessage(exception));
            return;
        }

        if (optionalConfiguration.isEmpty()) {
            return;
        }

        if (server.isSingleplayer()) {
            ModDoctor.LOGGER.error("Mod Doctor CI mode requires a dedicated/headless server run; integrated client session was left untouched.");
            return;
        }

        // Lets the scan run at most once per JVM, even if the started event fires again.
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }

        CiScanConfiguration configuration = optionalConfiguration.get();
        // Checks that the target mod is actually loaded before scanning, and reports an unknown id
        // as exit code 2.
        if (ModList.get().getModContainerById(configuration.targetModId()).isEmpty()) {
            failBeforeScan(server, configuration.targetModId(), "Unknown target mod id '" + configuration.targetModId() + "'.");
            return;
        }

        try {
            ScanContext context = new ScanContext(configuration.targetModId(), server, server.createCommandSourceStack());
            ScanResult result = RuleEngine.scan(context, RuleRegistry.all());
            ScanReportFiles reportFiles = ScanReportWriter.write(server, result);

            // An MD-INTERNAL-001 finding means the scan itself broke, so it gives exit code 2
            // whatever the threshold. Otherwise the threshold chooses between 1 and 0.
            boolean internalFailure = result.findings().stream()
                .anyMatch(finding -> "MD-INTERNAL-001".equals(finding.ruleId()));
            int exitCode = internalFailure
                ? EXIT_INFRASTRUCTURE
                : configuration.failOn().shouldFail(result) ? EXIT_FINDINGS : EXIT_PASS;

            CiSummaryWriter.CiSummary summary = CiSummaryWriter.write(server, configuration, result, reportFiles, exitCode);
            emitSummary(summary.compactJson());
            ModDoctor.LOGGER.info(
                "Mod Doctor CI scan complete for {}: errors={}, warnings={}, info={}, failOn={}, exitCode={}",
                result.targetModId(),
                result.errorCount(),
                result.warningCount(),
                result.infoCount(),
                configuration.failOn(),
                exitCode
            );
            requestCleanExit(server, exitCode);
        } catch (Exception exception) {
            // Exceptions from scanning, from report writing and from summary writing all end here,
            // with exit code 2.
            failBeforeScan(server, configuration.targetModId(), safeMessage(exception));
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // Counts down only when CI has requested an exit, so ordinary server stops leave the latch
        // alone.
        if (requestedExitCode != null) {
            SERVER_STOPPED.countDown();
        }
    }

    private static void failBeforeScan(MinecraftServer server, String targetModId, String message) {
        ModDoctor.LOGGER.error("Mod Doctor CI could not complete: {}", message);
        try {
            CiSummaryWriter.CiSummary summary = CiSummaryWriter.writeFatal(server, targetModId, message, EXIT_INFRASTRUCTURE);
            emitSummary(summary.compactJson());
        } catch (IOException writeFailure) {
            // When even the summary file can't be written, an equivalent JSON line is built by
            // hand, so stdout still carries a parseable summary.
            String fallback = "{\"schema\":1,\"status\":\"ERROR\",\"targetModId\":\""
                + jsonEscape(targetModId)
                + "\",\"exitCode\":" + EXIT_INFRASTRUCTURE
                + ",\"message\":\"" + jsonEscape(message + "; ci-summary write failed: " + safeMessage(writeFailure)) + "\"}";
            emitSummary(fallback);
        }
        requestCleanExit(server, EXIT_INFRASTRUCTURE);
    }

    private static void requestCleanExit(MinecraftServer server, int exitCode) {
        // Set before halting, so that onServerStopped sees the requested exit and releases the
        // latch.
        requestedExitCode = exitCode;
        // Waits up to 30 seconds for the stop event, then calls System.exit with the chosen code,
        // even after a timeout or an interrupt. The thread is non-daemon, so the JVM stays alive
        // until that call.
        Thread exitThread = new Thread(() -> {
            try {
                if (!SERVER_STOPPED.await(30, TimeUnit.SECONDS)) {
                    ModDoctor.LOGGER.error("Timed out waiting for the Mod Doctor CI server to stop cleanly.");
                }
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            System.exit(exitCode);
        }, "Mod Doctor CI Exit");
        exitThread.setDaemon(false);
        exitThread.start();
        // halt(false) asks the server loop to stop without making the calling thread wait for the
        // shutdown.
        server.halt(false);
    }

    private static void emitSummary(String compactJson) {
        // The fixed prefix lets a CI job find the summary line in console output. Flushing makes
        // sure the line is printed before the process exits.
        System.out.println(SUMMARY_PREFIX + compactJson);
        System.out.flush();
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }

    private static String jsonEscape(String value) {
        if (value == null) {
            return "";
        }
        // Only backslash, double quote, CR and LF are escaped. Backslashes are handled first, so
        // the ones added for quotes and line breaks are not doubled: say "hi" becomes say \"hi\".
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\r", "\\r")
            .replace("\n", "\\n");
    }
}
