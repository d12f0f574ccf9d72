// Loader stand-in (stubs/): posted at each server tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;
    private final boolean hasTime;

    protected ServerTickEvent(MinecraftServer server, boolean hasTime) {
        this.server = server;
        this.hasTime = hasTime;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Whether the tick left time before the next one is due. */
    public boolean hasTime() {
        return hasTime;
    }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server, boolean hasTime) {
            super(server, hasTime);
        }
    }
}
