/*
 * Registers two client-side chat commands that each load a saved scan report and show it in a
 * results screen. Each handler asks the report loader for its report; on an IOException it sends a
 * prefixed failure message to the command source and returns 0, otherwise it replaces the current
 * screen with the results screen and returns 1.
 */
package com.galbemex.moddoctor.client.command;

import com.galbemex.moddoctor.client.gui.ModDoctorResultsScreen;
import com.galbemex.moddoctor.client.report.ClientScanReport;
import com.galbemex.moddoctor.client.report.ClientScanReportLoader;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

public final class ModDoctorClientCommands {
    private ModDoctorClientCommands() {
    }

    public static void registerCommands(RegisterClientCommandsEvent event) {
        // Neither literal takes arguments, so only the bare command word runs its handler.
        event.getDispatcher().register(Commands.literal("moddoctorresults")
                .executes(context -> openLatest(context.getSource())));
        event.getDispatcher().register(Commands.literal("moddoctormodpackresults")
                .executes(context -> openModpackLatest(context.getSource())));
    }

    private static int openLatest(CommandSourceStack source) {
        ClientScanReport report;
        try {
            report = ClientScanReportLoader.loadLatest();
        } catch (IOException exception) {
            source.sendFailure(Component.literal("Mod Doctor: " + safeMessage(exception)));
            // Zero is the Brigadier result for a command that did nothing, so no screen is opened.
            return 0;
        }

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new ModDoctorResultsScreen(minecraft.gui.screen(), report));
        return 1;
    }

    /**
     * Same flow as openLatest, but reads the modpack report.
     */
    private static int openModpackLatest(CommandSourceStack source) {
        ClientScanReport report;
        try {
            report = ClientScanReportLoader.loadModpackLatest();
        } catch (IOException exception) {
            source.sendFailure(Component.literal("Mod Doctor: " + safeMessage(exception)));
            return 0;
        }

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new ModDoctorResultsScreen(minecraft.gui.screen(), report));
        return 1;
    }

    private static String safeMessage(Exception exception) {
        String message = exception.getMessage();
        // A null or whitespace-only message falls back to fixed text, so the chat line never ends
        // in "null" or nothing after the prefix.
        return message == null || message.isBlank() ? "could not load the local report" : message;
    }
}
