// Host stand-in (stubs/): who runs a command; what a command sends is printed, failures marked
// apart and a link's click command shown beside its text.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    private final MinecraftServer server;

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return server.overworld();
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println(render(message.get()));
    }

    public void sendFailure(Component message) {
        System.out.println("[failure] " + render(message));
    }

    private static String render(Component message) {
        if (message.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
            return message.getString() + " (click: " + run.command() + ")";
        }
        return message.getString();
    }
}
