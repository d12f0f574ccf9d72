// Brigadier stand-in (stubs/): holds the command tree and runs typed lines through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Whether the first word of the line names a registered command. */
    public boolean knows(String input) {
        String[] words = input.trim().split("\\s+");
        return root.getChildren().containsKey(words[0]);
    }

    /**
     * Literals are matched before arguments, among the nodes the source may use; a line that stops
     * short of a command is refused.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.trim();
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : line.isEmpty() ? new String[0] : line.split("\\s+")) {
            CommandNode<S> next = node.getChildren().get(word);
            if (next == null || next.getType() != null || !next.canUse(source)) {
                next = null;
                for (CommandNode<S> child : node.getChildren().values()) {
                    if (child.getType() != null && child.canUse(source)) {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + line);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
