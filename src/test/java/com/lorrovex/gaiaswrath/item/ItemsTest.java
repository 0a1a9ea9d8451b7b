/*
 * Drives the mod's items and blocks through a TestWorld the way a player would: using an item in
 * hand, clicking widgets of the screen it opens, placing and right-clicking blocks, running
 * /disaster commands and advancing ticks. capture returns the text a call sends the player, with
 * action-bar lines prefixed by [actionbar], and the client's frame() gives screen text and sounds.
 * Config settings are static, so tests that change them restore them in finally blocks.
 */
package com.lorrovex.gaiaswrath.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.block.SeismographBlock;
import com.lorrovex.gaiaswrath.client.HarbingerScreen;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.registry.ModBlocks;
import com.lorrovex.gaiaswrath.registry.ModCreativeTabs;
import com.lorrovex.gaiaswrath.registry.ModItems;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mod's items and blocks, used the way a player uses them. */
class ItemsTest {

    @Test
    void radioReadsTheBulletinNearestFirstThenCoolsDown() {
        try (TestWorld w = new TestWorld()) {
            // With no disasters the radio prints only its header and the all-clear line.
            String clear = w.capture(() -> w.host.use(ModItems.EMERGENCY_RADIO.get()));
            assertEquals("=== Emergency Broadcast ===\nNo disasters in range. All clear.\n", clear);
            // The quake is 300 blocks along +z and the tornado 60 along -x, so the tornado is
            // nearer and must come first; +z reads as S and -x as W.
            w.run("/disaster start earthquake 2 0 100 300 true");
            w.run("/disaster start tornado 3 -60 66 0 true");
            // The second use works after 41 ticks, so the radio's cooldown from the first use
            // lasts no longer than that, and an immediate third use prints nothing.
            w.tick(41);
            String[] lines = w.capture(() -> w.host.use(ModItems.EMERGENCY_RADIO.get())).split("\n");
            assertEquals(3, lines.length);
            assertTrue(lines[1].matches(" ⚠ Tornado · EF\\d · Warning · \\d+ blocks W · Strikes in \\d+s"), lines[1]);
            assertTrue(lines[2].matches(" ⚠ Earthquake · Magnitude [\\d.]+ · Warning · 300 blocks S · Strikes in \\d+s"), lines[2]);
            assertEquals("", w.capture(() -> w.host.use(ModItems.EMERGENCY_RADIO.get())), "no cooldown");
            w.tick(1);
            assertTrue(w.host.client.frame().contains("sound gaiaswrath:radio.static"));
        }
    }

    /** Clicks a widget of the open screen by its label, as the mouse would. */
    static void click(TestWorld w, String label) {
        // Labels are compared with the ▶ marker and square brackets removed, so a marked label
        // still matches its plain text; exactly one widget must match, so a missing or ambiguous
        // label fails.
        List<AbstractWidget> found = w.host.client.screen.children().stream()
                .filter(b -> b.getMessage().getString().replace("▶ ", "").replaceAll("[\\[\\]]", "").equals(label)).toList();
        assertEquals(1, found.size(), label);
        // Goes through the client's click, so the screen's own mouse handling runs.
        w.host.client.click(found.get(0).getX() + 2, found.get(0).getY() + 2);
    }

    @Test
    void harbingerScreenSummonsTheChosenDisasterAtTheMapTarget() {
        try (TestWorld w = new TestWorld()) {
            w.host.use(ModItems.HARBINGER.get());
            assertInstanceOf(HarbingerScreen.class, w.host.client.screen);
            String opened = w.host.client.frame();
            assertTrue(opened.contains("Harbinger of the Apocalypse") && opened.contains("Click: target") && opened.contains("Tier: Severe"), opened);
            click(w, "Sinkhole");
            click(w, "II");
            click(w, "Warning: Off");
            w.host.client.click(168 + 15, 182);   // east of the player, at the map's centre
            // The screen's shown target is what the reply and the disaster's position are checked
            // against.
            Matcher target = Pattern.compile("Target: (-?\\d+), (-?\\d+)").matcher(w.host.client.frame());
            assertTrue(target.find());
            String said = w.capture(() -> click(w, "Unleash"));
            assertNull(w.host.client.screen);
            assertEquals("Unleashed Sinkhole (Moderate) at " + target.group(1) + ", " + target.group(2) + "\n", said);
            Disaster d = w.manager().byId(1);
            assertEquals("sinkhole", d.type().id());
            assertEquals(2, d.tier().level());
            // The disaster sits at the centre of the target block: shown x plus 0.5.
            assertEquals(Integer.parseInt(target.group(1)) + 0.5, d.position().x);
            // A click 15 GUI pixels east of the map centre lands more than 10 blocks east of the
            // player, and the disaster is not active yet.
            assertTrue(d.position().x > w.player.getX() + 10 && d.ticksUntilActive() > 0, d.position()::toString);
        }
    }

    @Test
    void harbingerRefusals() {
        try (TestWorld w = new TestWorld()) {
            w.host.use(ModItems.HARBINGER.get());
            // At a range of 16 the same eastward target is too far; the setting is put back to 512
            // in finally.
            Config.SCEPTER_RANGE.set(16);
            try {
                w.host.client.click(168 + 15, 182);
                assertEquals("[actionbar] Too far away (max 16 blocks)\n", w.capture(() -> click(w, "Unleash")));
            } finally {
                Config.SCEPTER_RANGE.set(512);
            }
            // The range refusal started no recharge: this Unleash goes through, so the next one,
            // right after, is refused.
            w.host.use(ModItems.HARBINGER.get());
            w.capture(() -> click(w, "Unleash"));
            w.host.use(ModItems.HARBINGER.get());
            assertTrue(w.capture(() -> click(w, "Unleash")).startsWith("[actionbar] The Harbinger is recharging ("));
            // No ticks pass after the recharge refusal, so getting the disabled message instead
            // shows that check runs before the recharge check.
            Config.ENABLED.set(false);
            try {
                w.host.use(ModItems.HARBINGER.get());
                assertEquals("[actionbar] Disasters are disabled\n", w.capture(() -> click(w, "Unleash")));
            } finally {
                Config.ENABLED.set(true);
            }
            w.host.use(ModItems.HARBINGER.get());
            // With no Harbinger in the inventory Unleash sends nothing and summons nothing,
            // leaving only the one disaster summoned above.
            w.player.getInventory().clear();
            assertEquals("", w.capture(() -> click(w, "Unleash")));
            assertEquals(1, w.manager().disasters().size());
        }
    }

    @Test
    void seismographPowersUpWithNearbyQuakes() {
        try (TestWorld w = new TestWorld()) {
            BlockPos pos = new BlockPos(3, w.surface(3, 3), 3);
            w.host.place(ModBlocks.SEISMOGRAPH.get(), pos);
            assertEquals("[actionbar] Seismograph: 0/15, Calm\n", w.capture(() -> w.host.useBlock(pos)));
            // A tier-3 quake 200 blocks east: after 100 ticks the power must be partial, from 1 to
            // 14, and the upward redstone signal must equal it.
            w.run("/disaster start earthquake 3 200 70 0 true");
            w.tick(100);
            int power = w.level.getBlockState(pos).getValue(SeismographBlock.POWER);
            assertTrue(power > 0 && power < 15, "power " + power);
            assertEquals(power, w.level.getSignal(pos, Direction.UP));
            assertTrue(w.capture(() -> w.host.useBlock(pos)).startsWith("[actionbar] Seismograph: " + power + "/15, "));
            w.run("/disaster start tornado 3 10 70 10 true");
            w.tick(20);
            assertEquals(power, w.level.getBlockState(pos).getValue(SeismographBlock.POWER), "tornadoes are not seismic");
        }
    }

    @Test
    void bombsExplodeAndScarTheGroundHailHurtsAndBreaksGlass() {
        try (TestWorld w = new TestWorld()) {
            // Steps east from x = 40 until surface and WorldUtil.top agree at z = 40, the open-sky
            // case, so nothing overhead catches the bomb.
            int x = 40;
            while (w.surface(x, 40) != WorldUtil.top(w.level, x, 40)) x++; // open sky
            int y = w.surface(x, 40);
            Cow cow = EntityTypes.COW.create(w.level, EntitySpawnReason.NATURAL);
            cow.setPos(x + 0.5, y, 40.5);
            w.level.addFreshEntity(cow);
            MeteorEntity.spawn(w.level, new Vec3(x + 0.5, y + 20, 40.5), new Vec3(0, -1, 0), MeteorEntity.KIND_BOMB, 1.2f);
            w.tick(60);
            assertTrue(cow.getHealth() < cow.getMaxHealth());
            int scars = 0;
            // Scars are counted in a 7 by 7 by 7 box: x ± 3, z 37 to 43 around the 40.5 column,
            // and y from 5 below to 1 above the surface.
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x - 3, y - 5, 37), new BlockPos(x + 3, y + 1, 43)))
                if (w.level.getBlockState(p).is(Blocks.MAGMA_BLOCK) || w.level.getBlockState(p).is(Blocks.BLACKSTONE)
                        || w.level.getBlockState(p).is(Blocks.BASALT)) scars++;
            assertTrue(scars > 0);

            // The hail falls onto x 0.5, z -5.5, the centre of the glass block, while the player
            // is placed a block higher and one block south at z -4.5.
            BlockPos glass = new BlockPos(0, w.surface(0, 0) + 3, -6);
            w.host.place(Blocks.GLASS, glass);
            w.player.teleportTo(0.5, glass.getY() + 1, -4.5);
            MeteorEntity.spawn(w.level, new Vec3(0.5, glass.getY() + 12, -5.5), new Vec3(0, -1, 0), MeteorEntity.KIND_HAIL, 1.2f);
            w.tick(30);
            assertTrue(w.level.getBlockState(glass).isAir());
            assertTrue(w.player.getHealth() < 20);
        }
    }

    @Test
    void creativeTabListsTheTenItemsInOrder() {
        // Opening and closing a TestWorld runs the registrations; the tab and item registry are
        // read after it closes.
        new TestWorld().close();
        assertEquals("Gaia's Wrath", ModCreativeTabs.MAIN.get().getDisplayName().getString());
        assertTrue(ModCreativeTabs.MAIN.get().getIconItem().is(ModItems.EMERGENCY_RADIO.get()));
        List<String> ids = ModCreativeTabs.MAIN.get().getDisplayItems().stream()
                .map(ItemStack::getItem).map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        assertEquals(List.of("harbinger", "emergency_radio", "seismograph", "meteorite_fragment", "meteoric_iron_ingot",
                "meteoric_iron_block", "meteorite_rock", "meteoric_iron_ore", "charred_log", "volcanic_ash"), ids);
    }
}
