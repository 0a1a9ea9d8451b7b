// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: command tree, parsing, execution, suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.reader().canRead()) {
            if (parse.exceptions().size() == 1) throw parse.exceptions().values().iterator().next();
            throw CommandSyntaxException.at(parse.reader(), parse.context().getNodes().isEmpty()
                    ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
        }
        Command<S> command = parse.context().getCommand();
        if (command == null) {
            throw CommandSyntaxException.at(parse.reader(), "Unknown or incomplete command, see below for error");
        }
        return command.run(parse.context());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source));
    }

    // Tries every usable relevant child; keeps the first best outcome (all input read, then no errors).
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) continue;
            CommandContext<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                context.withNode(child, original.getCursor(), reader.getCursor());
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader,
                            "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            // Redirects are not followed: Brigadier continues parsing at a redirect target, while
            // this stub always descends into the child's own children.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || rank(result) < rank(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(soFar, original, errors);
    }

    private static int rank(ParseResults<?> r) {
        return (r.reader().canRead() ? 2 : 0) + (r.exceptions().isEmpty() ? 0 : 1);
    }

    /** Host: the completions the game would offer for the partial input (cursor at its end), sorted. */
    public List<String> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = parse(input, source).context();
        CommandNode<S> parent = root;
        int start = 0;
        for (CommandContext.ParsedNode<S> parsed : context.getNodes()) {
            if (input.length() <= parsed.end()) {
                start = parsed.start();
                break;
            }
            parent = parsed.node();
            start = parsed.end() + 1;
        }
        // Case-insensitive ordering also merges suggestions differing only in case, which
        // Brigadier keeps as separate entries.
        TreeSet<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                out.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().list());
            } catch (CommandSyntaxException ignored) {
            }
        }
        return List.copyOf(out);
    }
}
