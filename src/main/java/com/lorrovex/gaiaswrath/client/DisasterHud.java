/*
 * Draws the screen flash and a single alert banner over the HUD. render first fills the screen
 * with ClientFx's flash colour. It then scores each unfinished disaster that ClientEffects deems
 * relevant and draws a banner for the best one. Detail lines need ClientEffects.alertsAvailable;
 * without it, only the title appears, and only while the player is inside an active disaster. tick
 * counts down the pulse started by flashBanner, which brightens the banner background.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.item.EmergencyRadioItem;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;

/** Screen flash and just-in-time banner alerts (no map, no waypoint). */
public final class DisasterHud {

    /**
     * Ticks left in the banner pulse; 0 means a steady background.
     */
    private static int bannerPulse;

    private DisasterHud() {
    }

    /** Pulses the alert banner background for the next 40 ticks. */
    static void flashBanner() {
        bannerPulse = 40;
    }

    static void tick() {
        if (bannerPulse > 0) {
            bannerPulse--;
        }
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden()) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();

        // Screen flash.
        float flash = ClientFx.flash();
        if (flash > 0.01f) {
            // ClientFx caps the flash at 0.9, so alpha reaches at most 229; the RGB colour is ORed
            // into the low 24 bits.
            int a = (int) (flash * 255) << 24;
            g.fill(0, 0, w, h, a | ClientFx.flashColor());
        }

        // Alert banner for the most relevant nearby disaster.
        LocalPlayer player = mc.player;
        if (player == null || !ClientConfig.HUD_ALERTS.get()) {
            return;
        }
        ClientDisasters.Entry best = null;
        double bestScore = 0;
        for (ClientDisasters.Entry e : ClientDisasters.all()) {
            if (e.phase() == Phase.DONE) {
                continue;
            }
            double d = e.horizontalDistance(player.getX(), player.getZ());
            if (!ClientEffects.relevant(e, d)) {
                continue;
            }
            // Tier counts 10 per level, ACTIVE adds 20, WARNING adds 15, and every 50 blocks costs
            // a point. A tier-2 ACTIVE disaster at 500 blocks scores 30 and beats a tier-3 WARNING
            // at 1000 blocks, which scores 25; on a tie the earlier entry wins.
            double score = e.snap.tier() * 10 + (e.phase() == Phase.ACTIVE ? 20 : e.phase() == Phase.WARNING ? 15 : 0) - d / 50;
            if (best == null || score > bestScore) {
                best = e;
                bestScore = score;
            }
        }
        if (best == null) {
            return;
        }
        DisasterSnapshot s = best.snap;
        double dx = best.x - player.getX();
        double dz = best.z - player.getZ();
        // dx and dz also feed the compass direction, so the distance is recomputed here from them.
        double dist = Math.sqrt(dx * dx + dz * dz);
        boolean detailed = ClientEffects.alertsAvailable(player);
        // Without the emergency radio the player still sees a plain "you are
        // inside the disaster" banner — no distances, no advice.
        boolean inside = dist < s.radius();
        if (!(detailed || (inside && best.phase() == Phase.ACTIVE))) {
            return;
        }
        // Aftermath banners show only to players still inside the radius, even when detailed
        // alerts are available.
        if (best.phase() == Phase.AFTERMATH && !inside) {
            return;
        }

        Font font = mc.font;
        Tier tier = best.tier();
        MutableComponent name = Component.translatable("gaiaswrath.disaster." + s.type());
        String key;
        key = switch (best.phase()) {
            case WARNING -> "gaiaswrath.hud.warning";
            case ACTIVE -> "gaiaswrath.hud.active";
            default -> "gaiaswrath.hud.aftermath";
        };
        Component title = Component.literal("⚠ ").append(Component.translatable(key, name)).withStyle(ChatFormatting.BOLD);
        Component line2 = null;
        Component tip = null;
        if (detailed) {
            MutableComponent l = ClientDisasters.magnitude(s).copy()
                    .append(Component.literal("  ·  ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("gaiaswrath.radio.distance", (int) dist,
                            EmergencyRadioItem.direction(dx, dz)).withStyle(ChatFormatting.WHITE));
            int left = best.ticksLeftInPhase();
            // ticksLeftInPhase is in ticks; dividing by 20 gives seconds, and the ETA shown is
            // never below 1.
            if (best.phase() == Phase.WARNING && left > 0) {
                l.append(Component.literal("  ·  ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.translatable("gaiaswrath.radio.eta", Math.max(1, left / 20))
                                .withStyle(ChatFormatting.YELLOW));
            }
            line2 = l;
            tip = Component.translatable("gaiaswrath.tip." + s.type()).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        }

        // Compact centred banner.
        int width = font.width(title);
        if (line2 != null) {
            width = Math.max(width, font.width(line2));
        }
        if (tip != null) {
            width = Math.max(width, font.width(tip));
        }
        // This adds 8 pixels of padding on each side; each line takes 11 pixels plus 8 of vertical
        // padding, so a three-line banner is 41 pixels tall.
        width += 16;
        int lines = 1 + (line2 != null ? 1 : 0) + (tip != null ? 1 : 0);
        int height = 8 + lines * 11;
        int x0 = (w - width) / 2;
        int y0 = 6;
        // While pulsing, the background alpha swings between 176 and 224 along a sine of the
        // remaining ticks.
        float pulse = bannerPulse > 0 ? Mth.sin(bannerPulse * 0.6f) * 0.5f + 0.5f : 0f;
        int bg = ((int) (176 + 48 * pulse)) << 24 | 0x101010;
        g.fill(x0, y0, x0 + width, y0 + height, bg);
        // The tier colour at full alpha draws a 2-pixel top border and a 1-pixel bottom border.
        int border = 0xff000000 | tier.rgb();
        g.fill(x0, y0, x0 + width, y0 + 2, border);
        g.fill(x0, y0 + height - 1, x0 + width, y0 + height, border);

        int ty = y0 + 5;
        g.centeredText(font, title, w / 2, ty, 0xff000000 | tier.rgb());
        ty += 11;
        if (line2 != null) {
            g.centeredText(font, line2, w / 2, ty, 0xffffffff);
            ty += 11;
        }
        if (tip != null) {
            g.centeredText(font, tip, w / 2, ty, 0xffaaaaaa);
        }
    }
}
