// Stand-in for Brigadier's com.mojang.brigadier.exceptions.SimpleCommandExceptionType: an error with fixed text.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public record SimpleCommandExceptionType(Message message) {
    public CommandSyntaxException create() {
        return new CommandSyntaxException(message, null, -1);
    }
}
