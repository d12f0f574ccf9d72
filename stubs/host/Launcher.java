// Host stand-in (stubs/): the launcher, doing for the mods what the game and its loader do. It
// builds each mod's @Mod classes, starts a dedicated server (or, with --client, an integrated one
// with the client), ticks it 20 times a second and runs the console's lines between ticks.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Launcher {
    private static final long TICK_NANOS = 50_000_000L;
    private final boolean client;
    private final Path gameDirectory = Path.of(System.getProperty("user.dir")).toAbsolutePath();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private MinecraftServer server;
    private int screenshots;

    private Launcher(boolean client) {
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        new Launcher(Arrays.asList(args).contains("--client")).run();
    }

    private void run() throws Exception {
        for (ModContainer mod : ModList.get().getContainers()) {
            constructMod(mod);
        }
        server = new MinecraftServer(gameDirectory, client);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        if (client) {
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
            Map<PlayerModelType, EntityRenderer> players = new EnumMap<>(PlayerModelType.class);
            Arrays.stream(PlayerModelType.values()).forEach(type -> players.put(type, new EntityRenderer()));
            for (ModContainer mod : ModList.get().getContainers()) {
                mod.getEventBus().post(new EntityRenderersEvent.AddLayers(EntityRenderers.all(), players, players));
            }
            Minecraft.getInstance();
        }
        System.out.println("Server started (" + (client ? "integrated, with the client" : "dedicated") + ") in " + gameDirectory);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(console::add), "Console");
        reader.setDaemon(true);
        reader.start();

        long due = System.nanoTime() + TICK_NANOS;
        while (server.isRunning()) {
            for (String line = console.poll(); line != null && server.isRunning(); line = console.poll()) {
                runLine(line.trim());
            }
            boolean hasTime = System.nanoTime() < due;
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server, hasTime));
            long wait = due - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
            // A late tick reschedules from now, so missed ticks are dropped, whereas the game's
            // server runs late ticks back to back unless it has fallen far behind.
            due = Math.max(due, System.nanoTime()) + TICK_NANOS;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        System.out.println("Server stopped");
    }

    /** Builds the mod's @Mod classes for this side, passing its bus, container and side by type. */
    private void constructMod(ModContainer mod) throws Exception {
        if (mod.getModFile() == null) {
            return;
        }
        Path root = mod.getModFile().getFile().root();
        List<String> classNames = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                // Finds @Mod classes by searching each class file's bytes for the annotation's
                // descriptor, where the loader reads annotation data from its scan of the mod
                // file.
                if (new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    classNames.add(name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (String className : classNames.stream().sorted().toList()) {
            Class<?> type = Class.forName(className, false, Launcher.class.getClassLoader());
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation == null || !annotation.value().equals(mod.getModId()) || !Arrays.asList(annotation.dist()).contains(dist)) {
                continue;
            }
            // Takes the first public constructor, where the loader requires a mod class to have
            // exactly one.
            Constructor<?> constructor = type.getConstructors()[0];
            // Any parameter other than the bus or container receives the Dist, where the loader
            // refuses a constructor parameter type it does not know.
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? mod.getEventBus() : parameter == ModContainer.class ? mod : dist)
                    .toArray();
            constructor.newInstance(arguments);
        }
    }

    private void runLine(String line) {
        try {
            Screen screen = client ? Minecraft.getInstance().gui.screen() : null;
            String[] words = line.split("\\s+");
            if (line.startsWith("/")) {
                String command = line.substring(1);
                boolean onClient = client && clientCommands.knows(command);
                (onClient ? clientCommands : commands).execute(command, server.createCommandSourceStack());
            } else if (line.equals("stop")) {
                server.halt(false);
            } else if (client && words[0].equals("config") && words.length == 2) {
                Minecraft minecraft = Minecraft.getInstance();
                ModContainer mod = ModList.get().getModContainerById(words[1]).orElseThrow(() -> new IllegalArgumentException("No mod " + words[1]));
                IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class)
                        .orElseThrow(() -> new IllegalArgumentException(words[1] + " has no config screen"));
                minecraft.gui.setScreen(factory.createScreen(minecraft, screen));
            } else if (client && screen != null && words[0].equals("click") && words.length == 3) {
                screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            } else if (client && screen != null && words[0].equals("scroll") && words.length == 4) {
                screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            } else if (client && screen != null && words[0].equals("key") && words.length == 2) {
                screen.keyPressed(new KeyEvent(Integer.parseInt(words[1]), 0, 0));
            } else if (!line.isEmpty()) {
                System.out.println("Unknown console line: " + line);
            }
        } catch (Exception exception) {
            System.out.println("[failure] " + exception.getMessage());
        }
        if (client) {
            renderScreen();
        }
    }

    private void renderScreen() {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen == null) {
            System.out.println("Screen: none");
            return;
        }
        try {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
            screen.render(graphics, -1, -1, 0);
            Path file = gameDirectory.resolve("screenshots").resolve("screen-" + (++screenshots) + ".png");
            Files.createDirectories(file.getParent());
            ImageIO.write(graphics.image(), "png", file.toFile());
            Files.write(file.resolveSibling("screen-" + screenshots + ".txt"), graphics.texts());
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + file);
        } catch (Exception exception) {
            System.out.println("[failure] could not render the screen: " + exception);
        }
    }
}
