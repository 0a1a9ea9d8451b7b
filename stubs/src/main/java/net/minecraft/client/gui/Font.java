// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font (6 px per character, 9 px lines).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(Component text) {
        String s = text.getString();
        return s.codePointCount(0, s.length()) * 6;
    }
}
