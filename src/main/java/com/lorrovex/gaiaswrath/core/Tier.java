package com.lorrovex.gaiaswrath.core;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The scale a disaster is told to strike at.
 *
 * <p>Ordered weakest to strongest: {@link #ordinal} is the rank, and {@link #atLeast}
 * compares rungs rather than magnitudes of impact.
 */
public enum Tier {
    /**
     * Declaration order is the rank. atLeast, weaker, level and of all depend on ordinal, so
     * inserting or reordering entries shifts every tier.
     */
    MINOR(ChatFormatting.GREEN, 0x55FF55),
    MODERATE(ChatFormatting.YELLOW, 0xFFFF55),
    STRONG(ChatFormatting.GOLD, 0xFFAA00),
    SEVERE(ChatFormatting.RED, 0xFF5555),
    CATASTROPHIC(ChatFormatting.DARK_PURPLE, 0xC040FF),
    APOCALYPTIC(ChatFormatting.DARK_RED, 0xFF2020),
    END_OF_WORLD(ChatFormatting.DARK_RED, 0xB00000);

    private final ChatFormatting color;
    private final int rgb;

    Tier(ChatFormatting color, int rgb) {
        this.color = color;
        this.rgb = rgb;
    }

    /** 1-based magnitude, for display lines that want a number. */
    public int level() {
        return ordinal() + 1;
    }

    public ChatFormatting color() {
        return color;
    }

    public int rgb() {
        return rgb;
    }

    /** True when this rung is at least as strong as {@code other} — a rank test, not an impact one. */
    public boolean atLeast(Tier other) {
        return ordinal() >= other.ordinal();
    }

    public MutableComponent displayName() {
        // Builds the key from the lowercased name, for example gaiaswrath.tier.end_of_world.
        MutableComponent c = Component.translatable("gaiaswrath.tier." + name().toLowerCase(Locale.ROOT))
                .withStyle(color);
        // END_OF_WORLD shares DARK_RED with APOCALYPTIC, so bold is what tells them apart in chat.
        return this == END_OF_WORLD ? c.withStyle(ChatFormatting.BOLD) : c;
    }

    /** The tier at 1-based magnitude {@code level}, clamped to the ladder. */
    public static Tier of(int level) {
        // The 7 must equal the number of constants. For example, 0 gives MINOR and 9 gives
        // END_OF_WORLD.
        return values()[Math.max(1, Math.min(7, level)) - 1];
    }

    public boolean isEndOfWorld() {
        return this == END_OF_WORLD;
    }

    /** One rung weaker, floored at {@link #MINOR}. */
    public Tier weaker() {
        return ordinal() == 0 ? this : values()[ordinal() - 1];
    }
}
