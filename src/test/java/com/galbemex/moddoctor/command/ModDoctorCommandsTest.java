/*
 * Checks the moddoctor command tree end to end. Each test registers the commands into a fresh
 * Brigadier dispatcher through the same event the game fires. It then runs command strings against
 * a source built from the shared test server. One test pins the scan command's return value
 * against what the scan found. The other checks that a source at permission level zero is refused
 * every subcommand.
 */
package com.galbemex.moddoctor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galbemex.moddoctor.TestHost;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.Test;

class ModDoctorCommandsTest {
    @Test
    void scanReturnsZeroWhenItFoundErrorsAndOneWhenNot() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        ModDoctorCommands.registerCommands(new RegisterCommandsEvent(dispatcher));
        CommandSourceStack source = TestHost.server().createCommandSourceStack();

        // testmod's scan finds errors, so the command result is 0.
        assertEquals(0, dispatcher.execute("moddoctor scan testmod", source));
        // plainmod's only finding is the warning for its missing English file.
        assertEquals(1, dispatcher.execute("moddoctor scan plainmod", source));
    }

    @Test
    void playersBelowGamemasterLevelCannotRunTheCommands() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        ModDoctorCommands.registerCommands(new RegisterCommandsEvent(dispatcher));
        // withPermission(0) drops the server's source to the lowest level, so the commands'
        // requirement checks fail for it.
        CommandSourceStack player = TestHost.server().createCommandSourceStack().withPermission(0);

        for (String command : new String[] {"moddoctor scan testmod", "moddoctor scan", "moddoctor cancel", "moddoctor openlogs"}) {
            // Brigadier hides nodes whose requirement fails, so execute throws a
            // CommandSyntaxException rather than returning a value. The command string is passed
            // as the failure message.
            assertThrows(CommandSyntaxException.class, () -> dispatcher.execute(command, player), command);
        }
    }
}
