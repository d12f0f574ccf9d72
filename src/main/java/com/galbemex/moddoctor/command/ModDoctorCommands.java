/*
 * Registers the operator-only /moddoctor command tree and handles each subcommand. A bare scan and
 * cancel are passed to ModpackScanManager. A scan with a mod id runs RuleEngine.scan inline,
 * writes a report and prints a chat summary. openlogs resolves the report directory through
 * ScanReportWriter and asks the host system to open it. Handlers return 1 for success and 0 for a
 * refusal or failure.
 */
package com.galbemex.moddoctor.command;

import com.galbemex.moddoctor.report.ScanReportFiles;
import com.galbemex.moddoctor.report.ScanReportWriter;
import com.galbemex.moddoctor.rule.RuleRegistry;
import com.galbemex.moddoctor.scan.ModpackScanManager;
import com.galbemex.moddoctor.scan.RuleEngine;
import com.galbemex.moddoctor.scan.ScanContext;
import com.galbemex.moddoctor.scan.ScanResult;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ModDoctorCommands {
    /**
     * Run by the chat link that resultsScreenLink builds; it is not part of the /moddoctor tree
     * registered below.
     */
    private static final String OPEN_RESULTS_CLIENT_COMMAND = "/moddoctorresults";

    private ModDoctorCommands() {
    }

    public static void registerCommands(RegisterCommandsEvent event) {
        // The requires call guards the whole tree, so every subcommand, openlogs included, needs
        // gamemaster permission. Without an argument, scan takes the whole-modpack path; with one
        // word it goes to runScan.
        event.getDispatcher().register(
                Commands.literal("moddoctor")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("scan")
                                .executes(ModDoctorCommands::runModpackScan)
                                .then(Commands.argument("modid", StringArgumentType.word())
                                        .executes(ModDoctorCommands::runScan)))
                        .then(Commands.literal("cancel")
                                .executes(context -> ModpackScanManager.cancel(context.getSource())))
                        .then(Commands.literal("openlogs")
                                .executes(ModDoctorCommands::openLogs))
        );
    }

    private static int runModpackScan(CommandContext<CommandSourceStack> context) {
        return ModpackScanManager.start(context.getSource());
    }

    private static int runScan(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Locale.ROOT keeps lowercasing the same whatever the server's default locale is, so JEI
        // is looked up as jei.
        String targetModId = StringArgumentType.getString(context, "modid").toLowerCase(Locale.ROOT);

        // This is checked before the id lookup, so an active full-modpack scan refuses even an
        // unknown id.
        if (ModpackScanManager.isActive()) {
            source.sendFailure(Component.literal("Mod Doctor: a full-modpack scan is already running. Wait for it to finish or use /moddoctor cancel."));
            return 0;
        }
        if (ModList.get().getModContainerById(targetModId).isEmpty()) {
            source.sendFailure(Component.literal("Mod Doctor: unknown mod id '" + targetModId + "'."));
            return 0;
        }

        ScanContext scanContext = new ScanContext(targetModId, source.getServer(), source);
        // This blocks until the result returns; the chat summary below depends on it.
        ScanResult result = RuleEngine.scan(scanContext, RuleRegistry.all());
        ScanReportFiles reportFiles = null;
        String reportFailure = null;
        // A write failure is stored instead of thrown, so the player still gets the scan summary
        // and a separate failure line.
        try {
            reportFiles = ScanReportWriter.write(source.getServer(), result);
        } catch (IOException exception) {
            reportFailure = exception.getClass().getSimpleName() + ": " + safeMessage(exception);
        }

        // Each message is passed as a Supplier. The false argument keeps it from being broadcast
        // to other operators.
        source.sendSuccess(() -> Component.literal("MOD DOCTOR • " + result.targetModId()).withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("Scan complete: "
                + result.checkedCount() + " entries checked in " + result.durationMillis() + " ms"), false);
        source.sendSuccess(() -> Component.literal("Errors: " + result.errorCount()
                + " | Warnings: " + result.warningCount()
                + " | Info: " + result.infoCount()), false);
        if (reportFiles != null) {
            // This path is fixed text and is not read from reportFiles.
            source.sendSuccess(() -> Component.literal("Report saved: logs/moddoctor/latest.txt").withStyle(ChatFormatting.DARK_GRAY), false);
        } else {
            source.sendFailure(Component.literal("Mod Doctor could not write the scan report: " + reportFailure));
        }

        // The link is offered only on an integrated server and only when a report was written.
        if (reportFiles != null && source.getServer().isSingleplayer()) {
            source.sendSuccess(ModDoctorCommands::resultsScreenLink, false);
        }
        // Only errors count here: a scan with warnings but zero errors returns 1.
        return result.errorCount() == 0L ? 1 : 0;
    }

    private static int openLogs(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Path reportDirectory = ScanReportWriter.reportDirectory(source.getServer());

        // The directory is created before the dedicated-server check, so on a dedicated server
        // this still creates it there.
        try {
            Files.createDirectories(reportDirectory);
        } catch (IOException exception) {
            source.sendFailure(Component.literal("Mod Doctor: could not create/open logs/moddoctor: " + safeMessage(exception)));
            return 0;
        }

        if (!source.getServer().isSingleplayer()) {
            source.sendFailure(Component.literal(
                    "Mod Doctor: logs are stored on the server at " + reportDirectory + ". "
                    + "Opening the server filesystem is disabled on dedicated servers."));
            return 0;
        }

        try {
            openDirectoryWithOperatingSystem(reportDirectory);
            return 1;
        } catch (IOException | RuntimeException exception) {
            source.sendFailure(Component.literal(
                    "Mod Doctor: could not open logs/moddoctor. Logs are stored at " + reportDirectory + ". " + safeMessage(exception)));
            return 0;
        }
    }

    /**
     * The opener is chosen by a substring of the lowercased os.name: win is tested first, then
     * mac, and anything else falls back to xdg-open. The process is started but not awaited, so
     * only a failure to launch reaches the caller.
     */
    private static void openDirectoryWithOperatingSystem(Path directory) throws IOException {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String absolutePath = directory.toAbsolutePath().normalize().toString();
        ProcessBuilder processBuilder;

        if (osName.contains("win")) {
            processBuilder = new ProcessBuilder("explorer.exe", absolutePath);
        } else if (osName.contains("mac")) {
            processBuilder = new ProcessBuilder("open", absolutePath);
        } else {
            processBuilder = new ProcessBuilder("xdg-open", absolutePath);
        }

        processBuilder.start();
    }

    /**
     * The green underlined link runs OPEN_RESULTS_CLIENT_COMMAND when clicked and shows a tooltip
     * on hover.
     */
    private static Component resultsScreenLink() {
        return Component.literal("[Open results screen]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand(OPEN_RESULTS_CLIENT_COMMAND))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open the local Mod Doctor results GUI"))));
    }

    /**
     * A null or whitespace-only message becomes a fixed phrase, so the chat text never ends in
     * null or an empty tail.
     */
    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank() ? "no additional details" : message;
    }
}
