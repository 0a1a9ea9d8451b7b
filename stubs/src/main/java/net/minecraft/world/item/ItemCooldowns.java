// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: per-item cooldowns counted in the player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0) > 0;
    }

    /** Fraction of the cooldown still to run, 1 at the start and 0 when over. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(stack.getItem());
        if (c == null) return 0;
        return Mth.clamp((c[1] - (tickCount + partialTick)) / (float) (c[1] - c[0]), 0F, 1F);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        if (!stack.isEmpty()) cooldowns.put(stack.getItem(), new int[] {tickCount, tickCount + ticks});
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}
