// Host stand-in (stubs/): the server. At construction it loads, from every mod's data/, the tags,
// recipes and loot tables; its game folder holds logs/ and config/.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * All data loads once, in the constructor, and never reloads; tags are bound only for items,
 * blocks, fluids and entity types, and halt only clears the running flag, ignoring
 * waitForShutdown.
 */
public class MinecraftServer {
    private final Path serverDirectory;
    private final boolean singleplayer;
    private final ResourceManager resourceManager;
    private final ReloadableServerRegistries reloadableRegistries;
    private final ServerLevel overworld;
    private volatile boolean running = true;

    public MinecraftServer(Path serverDirectory, boolean singleplayer) {
        this.serverDirectory = serverDirectory;
        this.singleplayer = singleplayer;
        this.resourceManager = new ResourceManager(ModList.get().getContainers().stream()
                .map(ModContainer::getModFile).filter(Objects::nonNull).map(file -> file.getFile().root()).toList());
        for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ENTITY_TYPE)) {
            TagLoader.bind(registry, resourceManager);
        }
        this.reloadableRegistries = new ReloadableServerRegistries(resourceManager);
        this.overworld = new ServerLevel(new RecipeManager(resourceManager));
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public String getServerVersion() {
        return ModList.MINECRAFT_VERSION;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ReloadableServerRegistries reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the tick loop to stop; it posts ServerStoppedEvent on its way out. */
    public void halt(boolean waitForShutdown) {
        running = false;
    }
}
