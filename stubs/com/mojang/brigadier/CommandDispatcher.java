// Stand-in for Mojang's brigadier: holds the command tree and runs a typed line against it. Words are
// split on spaces; a literal matches its word, an argument takes the rest of the line; a node whose
// requirement fails for the source counts as absent; the command of the last node matched runs.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing here; brigadier returns the registered node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input;
        while (!rest.isEmpty()) {
            String[] words = rest.split(" ", 2);
            ArgumentBuilder<S, ?> matched = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[0])) {
                    rest = words.length > 1 ? words[1] : "";
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(rest));
                    rest = "";
                } else {
                    continue;
                }
                matched = child;
                break;
            }
            if (matched == null) throw new CommandSyntaxException("Unknown command: " + input);
            node = matched;
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
