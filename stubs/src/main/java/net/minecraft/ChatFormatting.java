// Stand-in for Minecraft's net.minecraft.ChatFormatting: text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, DARK_PURPLE, WHITE, GRAY, DARK_GRAY, BOLD, ITALIC, UNDERLINE
}
