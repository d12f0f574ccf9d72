package com.galbemex.moddoctor;

import com.galbemex.testmod.OtherMod;
import com.galbemex.testmod.TestMod;
import com.galbemex.testmod.TestModClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Starts the host as the README does: the launcher in a child JVM whose working directory is the
 * game folder, fed console lines. In-process tests get a server over the test mods instead.
 */
public final class TestHost {
    private static MinecraftServer server;

    private TestHost() {
    }

    public record Run(int exitCode, String output) {
    }

    public static Run launch(Path gameDirectory, List<String> jvmOptions, String console, String... args) {
        return launch(gameDirectory, jvmOptions, Map.of(), console, args);
    }

    /**
     * As above, with extra environment variables for the child. A console line "#await TEXT" is
     * not sent: it waits (up to 60 s) until the output holds TEXT, as a person waits for a scan.
     */
    public static Run launch(Path gameDirectory, List<String> jvmOptions, Map<String, String> environment, String console, String... args) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.Launcher"));
        command.addAll(List.of(args));
        try {
            ProcessBuilder builder = new ProcessBuilder(command).directory(gameDirectory.toFile()).redirectErrorStream(true);
            builder.environment().putAll(environment);
            Process process = builder.start();
            StringBuffer output = new StringBuffer();
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                    .lines().forEach(line -> output.append(line).append('\n')));
            reader.start();
            try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                for (String line : console.lines().toList()) {
                    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
                    while (line.startsWith("#await ") && output.indexOf(line.substring(7)) < 0 && System.nanoTime() < deadline) {
                        Thread.sleep(50);
                    }
                    if (!line.startsWith("#await ")) {
                        input.write(line + "\n");
                        input.flush();
                    }
                }
            } catch (IOException closed) {
                // the launcher has already stopped
            }
            if (!process.waitFor(120, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            reader.join(10_000);
            return new Run(process.waitFor(), output.toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InterruptedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A dedicated server over the test mods, built once for this JVM, with its game folder in a temp dir. */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            new TestMod();
            new TestModClient();
            new OtherMod();
            try {
                server = new MinecraftServer(Files.createTempDirectory("moddoctor-game"), false);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return server;
    }
}
