// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command error with its place.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        // No stack trace is ever recorded here, while Brigadier records one unless its switch
        // turns them off.
        super(null, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Host: a built-in error with the game's wording, at the reader's cursor. */
    public static CommandSyntaxException at(StringReader reader, String text) {
        return new CommandSyntaxException(() -> text, reader.getString(), reader.getCursor());
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return message.getString() + (context == null ? "" : " at position " + cursor + ": " + context);
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters before the cursor, then the marker, e.g. {@code ...t earthquake <--[HERE]}. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
