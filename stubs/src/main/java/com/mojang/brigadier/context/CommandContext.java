// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: source, parsed arguments and nodes.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public CommandContext<S> copy() {
        CommandContext<S> c = new CommandContext<>(source);
        c.arguments.putAll(arguments);
        c.nodes.addAll(nodes);
        c.command = command;
        return c;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // Primitive classes such as int.class never match boxed values here; Brigadier maps them
        // to their wrappers first.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No such " + type.getSimpleName() + " argument '" + name + "'");
        }
        return type.cast(value);
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedNode<>(node, start, end));
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }

    public Command<S> getCommand() {
        return command;
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }
}
