// Stand-in for Brigadier's com.mojang.brigadier.ParseResults: the outcome of parsing one input.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public record ParseResults<S>(CommandContext<S> context, StringReader reader,
                              Map<CommandNode<S>, CommandSyntaxException> exceptions) {
}
