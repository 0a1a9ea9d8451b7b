/*
 * Drives the Harbinger item, which summons disasters from a client screen. Using it only opens
 * HarbingerScreen on the client, and the choice comes back as a SummonDisasterPayload handled by
 * handleSummon on the server. That handler checks in order that the item is held, the mod is
 * enabled, the item is off cooldown, the disaster id is known and the target is in range. It then
 * spawns the disaster at the surface, starts the cooldown for non-creative players and confirms
 * with sounds and a chat message.
 */
package com.lorrovex.gaiaswrath.item;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.client.HarbingerScreen;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.DisasterType;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.SummonDisasterPayload;
import com.lorrovex.gaiaswrath.registry.ModItems;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.phys.Vec3;

public class HarbingerItem extends Item {

    public HarbingerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.getItemInHand(hand);
        // Nothing happens on the server here; summoning goes only through handleSummon.
        if (level.isClientSide()) {
            HarbingerScreen.open();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always shows the enchantment glint.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> components, TooltipFlag tooltipFlag) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("item.gaiaswrath.harbinger.tooltip").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.gaiaswrath.harbinger.tooltip2").withStyle(ChatFormatting.GRAY));
        tooltip.forEach(components);
    }

    // ----- server side summon handling -----

    public static void handleSummon(SummonDisasterPayload msg, ServerPlayer player) {
        ServerLevel level = player.level();
        // must actually be holding a Scepter
        boolean holding = player.getMainHandItem().is(ModItems.HARBINGER.get())
                || player.getOffhandItem().is(ModItems.HARBINGER.get());
        // Payloads from players not holding the item in either hand are dropped without a message.
        if (!holding) return;

        if (!Config.ENABLED.get()) {
            player.sendOverlayMessage(Component.translatable("gaiaswrath.scepter.disabled").withStyle(ChatFormatting.RED));
            return;
        }
        if (player.getCooldowns().isOnCooldown(new ItemStack(ModItems.HARBINGER.get()))) {
            // The remaining fraction is scaled by the configured cooldown in seconds, matching the
            // ticks set below: a 60-second cooldown at 0.25 left shows 15, with a floor of 1.
            float left = player.getCooldowns().getCooldownPercent(new ItemStack(ModItems.HARBINGER.get()), 0)
                    * Config.SCEPTER_COOLDOWN.get();
            player.sendOverlayMessage(Component.translatable("gaiaswrath.scepter.cooldown", Math.max(1, Math.round(left)))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Optional<DisasterType> type = DisasterTypes.byId(msg.disaster());
        // Unknown disaster ids are ignored without a message.
        if (type.isEmpty()) return;

        int range = Config.SCEPTER_RANGE.get();
        // Measures range from the center of the target block to the player, horizontally only.
        if (WorldUtil.horizontalDistSq(msg.x() + 0.5, msg.z() + 0.5, player.getX(), player.getZ())
                > (double) range * range) {
            player.sendOverlayMessage(Component.translatable("gaiaswrath.scepter.too_far", range).withStyle(ChatFormatting.RED));
            return;
        }

        // Uses the terrain surface height when that column is loaded, and otherwise falls back to
        // the player's own Y.
        double y = WorldUtil.loaded(level, msg.x(), msg.z())
                ? WorldUtil.surface(level, msg.x(), msg.z()) : player.getY();
        // Tier and intensity come from the client, so they are clamped to 1..6 and 0..1 before
        // spawning.
        Tier tier = Tier.of(Mth.clamp(msg.tier(), 1, 6));
        Disaster d = DisasterManager.get(level).spawn(type.get(),
                new Vec3(msg.x() + 0.5, y, msg.z() + 0.5), tier, Mth.clamp(msg.intensity(), 0F, 1F), msg.warning());

        // Creative players and a cooldown of zero skip it; the configured seconds become ticks by
        // multiplying by 20.
        if (!player.isCreative() && Config.SCEPTER_COOLDOWN.get() > 0) {
            player.getCooldowns().addCooldown(new ItemStack(ModItems.HARBINGER.get()),
                    Config.SCEPTER_COOLDOWN.get() * 20);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.RUMBLE.get(), SoundSource.PLAYERS, 1.5F, 0.6F);
        player.sendSystemMessage(Component.translatable("gaiaswrath.scepter.summoned",
                type.get().displayName(), d.magnitudeLabel(), msg.x(), msg.z()).withStyle(ChatFormatting.GOLD));
    }
}
