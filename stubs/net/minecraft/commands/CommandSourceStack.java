// Host stand-in (stubs/): who runs a command, with its permission level (4, the server's own, unless
// lowered); what a command sends is printed, failures marked apart and a link's click command shown
// beside its text.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server) {
        this(server, 4);
    }

    private CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(server, permissionLevel);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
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
