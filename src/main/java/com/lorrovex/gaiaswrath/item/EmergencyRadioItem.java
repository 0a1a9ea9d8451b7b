/*
 * Turns the emergency radio into a short-range disaster report. Using it starts a 40-tick cooldown
 * and plays static on both sides. Only the server reads the disaster manager: it keeps active
 * disasters within 2000 blocks horizontally, sorts them nearest first and sends a header followed
 * by one bulletin each, or a clear message when none are near. bulletin and direction are public
 * static helpers that build each line's type, magnitude, phase, distance, compass direction and
 * optional countdown.
 */
package com.lorrovex.gaiaswrath.item;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class EmergencyRadioItem extends Item {

    /**
     * Horizontal range in blocks; compared squared against horizontalDistSq, which avoids a square
     * root per disaster.
     */
    private static final double RANGE = 2000.0;

    public EmergencyRadioItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.getItemInHand(hand);
        player.getCooldowns().addCooldown(player.getItemInHand(hand), 40);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.STATIC.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        if (level instanceof ServerLevel server) {
            DisasterManager manager = DisasterManager.get(server);
            List<Disaster> near = new ArrayList<>();
            for (Disaster d : manager.disasters()) {
                // Finished disasters are never listed, and internal types are also hidden once
                // they reach their aftermath.
                if (d.phase() == Phase.DONE) continue;
                if (d.type().internal() && d.phase() == Phase.AFTERMATH) continue;
                if (WorldUtil.horizontalDistSq(d.position().x, d.position().z, player.getX(), player.getZ())
                        < RANGE * RANGE) {
                    near.add(d);
                }
            }
            // The distance is recomputed for the sort, so the nearest disaster is printed first.
            near.sort(Comparator.comparingDouble(d -> WorldUtil.horizontalDistSq(d.position().x, d.position().z,
                    player.getX(), player.getZ())));
            player.sendSystemMessage(Component.translatable("gaiaswrath.radio.header")
                    .withStyle(ChatFormatting.GOLD));
            if (near.isEmpty()) {
                player.sendSystemMessage(Component.translatable("gaiaswrath.radio.clear")
                        .withStyle(ChatFormatting.GRAY));
            }
            for (Disaster d : near) {
                player.sendSystemMessage(bulletin(d, player));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    public static MutableComponent bulletin(Disaster d, Player player) {
        double dx = d.position().x - player.getX();
        double dz = d.position().z - player.getZ();
        // Straight-line horizontal distance, truncated toward zero to whole blocks for display.
        int dist = (int) Math.sqrt(dx * dx + dz * dz);
        MutableComponent line = Component.literal(" ⚠ ")
                .withStyle(d.tier().color())
                .append(d.type().displayName().withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" · "))
                .append(d.magnitudeLabel())
                .append(Component.literal(" · "))
                .append(d.phase().displayName().copy().withStyle(ChatFormatting.GRAY));
        line.append(Component.literal(" · ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable("gaiaswrath.radio.distance", dist, direction(dx, dz))
                        .withStyle(ChatFormatting.GRAY));
        // The countdown appears only while ticksUntilActive is positive; ticks become seconds by
        // dividing by 20, with a floor of 1, so 10 ticks shows as 1 second.
        int eta = d.ticksUntilActive();
        if (eta > 0) {
            line.append(Component.literal(" · ").withStyle(ChatFormatting.GRAY))
                    .append(Component.translatable("gaiaswrath.radio.eta", Math.max(1, eta / 20))
                            .withStyle(ChatFormatting.YELLOW));
        }
        return line;
    }

    public static Component direction(double dx, double dz) {
        String[] dirs = {"s", "sw", "w", "nw", "n", "ne", "e", "se"};
        // atan2(-dx, dz) is 0 degrees when the target lies due south (+z) and -90 when it lies due
        // east (+x).
        float angle = (float) (Mth.atan2(-dx, dz) * 180.0 / Mth.PI);
        // Rounds to one of eight 45-degree sectors, and floorMod wraps negatives: east gives
        // round(-2) = -2, which becomes 6, the index of "e".
        int idx = Math.floorMod(Math.round(angle / 45F), 8);
        return Component.translatable("gaiaswrath.dir." + dirs[idx]);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> components, TooltipFlag tooltipFlag) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("item.gaiaswrath.emergency_radio.tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.forEach(components);
    }
}
