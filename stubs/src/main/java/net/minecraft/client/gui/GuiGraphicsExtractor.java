// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: records what a frame's GUI draws.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final List<String> texts = new ArrayList<>(), fills = new ArrayList<>(), blits = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private String tooltip;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if (visible(x0, y0, x1, y1))
            fills.add(String.format("%d,%d,%d,%d #%08x", Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), argb));
    }

    // Text takes an ARGB colour: a zero alpha draws nothing.
    public void text(Font font, Component text, int x, int y, int argb, boolean dropShadow) {
        // The drop-shadow flag is ignored and only the text itself is recorded, although the game
        // also draws a darker offset copy when the flag is set.
        if (argb >>> 24 != 0 && visible(x, y, x + font.width(text), y + font.lineHeight))
            texts.add(String.format("%d,%d #%06x %s", x, y, argb & 0xFFFFFF, text.getString()));
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        // The u and v texture coordinates are ignored, so only the texture and the screen
        // rectangle are recorded.
        if (visible(x0, y0, x1, y1)) blits.add(texture + " " + x0 + "," + y0 + "," + x1 + "," + y1);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x0, y0, x1, y1}
                : new int[] {Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = x + "," + y + " " + text.getString();
    }

    // Host: what was drawn. Texts as "x,y #rrggbb text", fills as "x0,y0,x1,y1 #aarrggbb", blits as "texture x0,y0,x1,y1".
    public List<String> texts() {
        return texts;
    }

    public List<String> fills() {
        return fills;
    }

    public List<String> blits() {
        return blits;
    }

    public String tooltip() {
        return tooltip;
    }

    private boolean visible(int x0, int y0, int x1, int y1) {
        int[] s = scissors.peek();
        return s == null || Math.max(x0, x1) > s[0] && Math.min(x0, x1) < s[2] && Math.max(y0, y1) > s[1] && Math.min(y0, y1) < s[3];
    }
}
