package com.galbemex.moddoctor;

import com.galbemex.testmod.OtherMod;
import com.galbemex.testmod.TestMod;
import com.galbemex.testmod.TestModClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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
        Session session = start(gameDirectory, jvmOptions, args);
        session.send(console);
        return session.finish();
    }

    public static Session start(Path gameDirectory, List<String> jvmOptions, String... args) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.Launcher"));
        command.addAll(List.of(args));
        try {
            return new Session(new ProcessBuilder(command).directory(gameDirectory.toFile()).redirectErrorStream(true).start());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A running launcher: console lines go in, its output is gathered as it comes. */
    public static final class Session {
        private final Process process;
        private final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        private final Thread reader;

        private Session(Process process) {
            this.process = process;
            this.reader = new Thread(() -> {
                try {
                    process.getInputStream().transferTo(output);
                } catch (IOException ignored) {
                    // the process ended
                }
            });
            reader.start();
        }

        public Session send(String lines) {
            try {
                process.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().flush();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            return this;
        }

        /** Waits up to a minute for the text to appear in the output. */
        public Session await(String text) throws InterruptedException {
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            while (!output().contains(text) && System.nanoTime() < deadline) {
                Thread.sleep(20);
            }
            return this;
        }

        private synchronized String output() {
            return output.toString(StandardCharsets.UTF_8);
        }

        /** Closes the console and waits for the process to end. */
        public Run finish() {
            try {
                process.getOutputStream().close();
                if (!process.waitFor(120, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
                reader.join();
                return new Run(process.exitValue(), output());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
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
