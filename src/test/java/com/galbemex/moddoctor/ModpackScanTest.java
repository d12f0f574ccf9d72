/*
 * Exercises the full-modpack batch scan: a run spread over server ticks up to its reports, the
 * refusals and the cancel that leave no report, and stop events tied to one server. The first two
 * tests feed console lines to a child JVM. The third calls ModpackScanManager's static event
 * handlers directly with the in-process server from TestHost.server() and a second server built
 * over the same folder.
 */
package com.galbemex.moddoctor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbemex.moddoctor.scan.ModpackScanManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModpackScanTest {
    @Test
    void batchScanRunsOverTicksToItsReport(@TempDir Path game) throws Exception {
        // The #await line holds back "stop" until the report line appears. The batch advances on
        // ticks, so stopping earlier would end it before the report is written.
        TestHost.Run run = TestHost.launch(game, List.of(),
                "/moddoctor scan\n#await Report saved: logs/moddoctor/modpack-latest.txt\nstop\n");

        String output = run.output();
        assertTrue(output.contains("Queued 6 loaded mods."), output);
        // The expected percentages match truncating division. 1/6 gives 16 (16.7 would round to
        // 17) and 2/6 gives 33. "last:" names the mod scanned most recently, with minecraft first
        // and testmod last.
        for (String progress : List.of("1/6 mods (16%) • last: minecraft", "2/6 mods (33%)", "6/6 mods (100%) • last: testmod")) {
            assertTrue(output.contains("Mod Doctor progress: " + progress), output);
        }
        assertTrue(output.contains("MOD DOCTOR • MODPACK SCAN COMPLETE"), output);
        assertTrue(output.contains("6 mods scanned • 36 entries checked"), output);
        assertTrue(output.contains("Errors: 9 | Warnings: 5 | Info: 0"), output);
        Path reports = game.resolve("logs/moddoctor");
        JsonObject report = JsonParser.parseString(TestHost.read(reports.resolve("modpack-latest.json"))).getAsJsonObject();
        assertEquals(6, report.getAsJsonObject("summary").get("modsScanned").getAsInt());
        assertTrue(Files.exists(reports.resolve("modpack-latest.txt")));
        // The history folder is expected to hold exactly two files that start with "modpack-scan-"
        // after this single run.
        try (Stream<Path> history = Files.list(reports.resolve("history"))) {
            assertEquals(2, history.filter(file -> file.getFileName().toString().startsWith("modpack-scan-")).count());
        }
    }

    @Test
    void cancelAndRefusalsWriteNoReport(@TempDir Path game) {
        // In order: a cancel with nothing running fails, the first scan starts, a second full scan
        // is refused, a single-mod scan is refused while the batch runs, and the final cancel
        // stops the batch. The expected "0/6" means the cancel came before any mod was scanned.
        TestHost.Run run = TestHost.launch(game, List.of(),
                "/moddoctor cancel\n/moddoctor scan\n/moddoctor scan\n/moddoctor scan testmod\n/moddoctor cancel\nstop\n");

        String output = run.output();
        assertTrue(output.contains("[failure] Mod Doctor: no full-modpack scan is currently running."), output);
        assertTrue(output.contains("[failure] Mod Doctor: a full-modpack scan is already running. Use /moddoctor cancel to stop it."), output);
        assertTrue(output.contains("[failure] Mod Doctor: a full-modpack scan is already running. Wait for it to finish or use /moddoctor cancel."), output);
        assertTrue(output.contains("Mod Doctor: full-modpack scan cancelled after 0/6 mods."), output);
        // The refused testmod scan must not print its report header, and the cancelled batch must
        // not leave a JSON report.
        assertFalse(output.contains("MOD DOCTOR • testmod"), output);
        assertFalse(Files.exists(game.resolve("logs/moddoctor/modpack-latest.json")));
    }

    @Test
    void stoppingItsServerDropsTheBatchAndOtherServersAreIgnored() throws Exception {
        MinecraftServer server = TestHost.server();
        // A second server over the same directory, so the handlers below have to tell servers
        // apart by instance, not by their folder.
        MinecraftServer other = new MinecraftServer(server.getServerDirectory(), false);
        ModpackScanManager.start(server.createCommandSourceStack());

        // A tick and a stop from the other server must neither advance nor drop the batch started
        // on `server`.
        ModpackScanManager.onServerTick(new ServerTickEvent.Post(other, true));
        ModpackScanManager.onServerStopped(new ServerStoppedEvent(other));
        assertTrue(ModpackScanManager.isActive());
        // Only the stop event of the server that started the batch clears it.
        ModpackScanManager.onServerStopped(new ServerStoppedEvent(server));
        assertFalse(ModpackScanManager.isActive());
    }
}
