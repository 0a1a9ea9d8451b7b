/*
 * Checks the mod's resources against what its code and registries produce. The first test builds
 * one sorted set of translation keys from several sources: quoted literals in the main Java
 * sources, prefix literals expanded by known suffix lists, config names, configurable disaster
 * ids, the mod's items and entity types, and its damage types from a running world. It then
 * asserts that the game's Language has every key in that set. The second test places two blocks at
 * an impact site and runs the impact. It then checks that only the immune block is still standing.
 */
package com.lorrovex.gaiaswrath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.core.DisasterType;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.Tier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The mod's resources as the game reads them: its language file and its data-pack tags. */
class ResourcesTest {

    /** Every key the code names (literally, by a known prefix, through config, registries, damage types). */
    @Test
    void everyTranslationKeyTheCodeProducesResolves() throws IOException {
        // A TreeSet removes duplicates, so a key named in many files is checked once. It also
        // keeps the keys sorted, so the missing list comes out in alphabetical order.
        Set<String> keys = new TreeSet<>();
        // Matches a quoted string that starts with gaiaswrath., item.gaiaswrath. or itemGroup.,
        // followed by lowercase letters, digits, underscores and dots. A match that ends in a dot,
        // such as "gaiaswrath.phase." in Phase.displayName, is a prefix that the code completes at
        // runtime.
        Pattern literal = Pattern.compile("\"((?:gaiaswrath|item\\.gaiaswrath|itemGroup)\\.[a-z0-9_.]*)\"");
        // A name passed to key("...") lands in group 1 and a name passed to push("...") lands in
        // group 2; the other group is then null.
        Pattern config = Pattern.compile("key\\(\"(\\w+)\"\\)|push\\(\"(\\w+)\"\\)");
        List<String> ids = DisasterTypes.all().stream().map(DisasterType::id).toList();
        // Lowercased with Locale.ROOT, the same way Phase.displayName builds its key, so the
        // default locale cannot change the letters.
        List<String> tiers = Arrays.stream(Tier.values()).map(t -> t.name().toLowerCase(Locale.ROOT)).toList();
        // Each prefix maps to the suffixes that can complete it. For example, "gaiaswrath.phase."
        // expands to gaiaswrath.phase.warning, .active, .aftermath and .done.
        Map<String, List<String>> prefixes = Map.of(
                "gaiaswrath.disaster.", ids, "gaiaswrath.tip.", ids, "gaiaswrath.tier.", tiers,
                "gaiaswrath.magnitude.meteor.", tiers,
                "gaiaswrath.phase.", Arrays.stream(Phase.values()).map(p -> p.name().toLowerCase(Locale.ROOT)).toList(),
                "gaiaswrath.dir.", List.of("s", "sw", "w", "nw", "n", "ne", "e", "se"),
                "gaiaswrath.seismograph.", List.of("calm", "weak", "strong", "extreme"));
        // The path is relative, so the test must run from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String src = Files.readString(f);
                for (Matcher m = literal.matcher(src); m.find(); ) {
                    String k = m.group(1);
                    if (k.endsWith(".")) {
                        // A prefix that is not in the map fails the test here. A new dynamic key
                        // family therefore needs its suffix list added above.
                        assertTrue(prefixes.containsKey(k), "unknown key prefix " + k + " in " + f);
                        prefixes.get(k).forEach(s -> keys.add(k + s));
                    } else {
                        keys.add(k);
                    }
                }
                // endsWith also matches ClientConfig.java, so client config names are collected
                // too.
                if (f.toString().endsWith("Config.java")) for (Matcher m = config.matcher(src); m.find(); )
                    keys.add("gaiaswrath.configuration." + (m.group(1) != null ? m.group(1) : m.group(2)));
            }
        }
        // Only disaster ids listed in CONFIGURABLE_IDS get a configuration key of their own.
        ids.stream().filter(DisasterTypes.CONFIGURABLE_IDS::contains).forEach(id -> keys.add("gaiaswrath.configuration." + id));
        // Items and entity types are filtered by namespace, so only the mod's own entries are
        // added.
        for (Item item : BuiltInRegistries.ITEM.values())
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(GaiasWrath.MOD_ID)) keys.add(item.getDescriptionId());
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.values())
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(GaiasWrath.MOD_ID))
                keys.add(type.getDescriptionId());
        // Damage types are a data-driven registry, so they are looked up through a running world's
        // registryAccess instead of BuiltInRegistries. Each one adds both its plain death message
        // key and its ".player" variant.
        try (TestWorld w = new TestWorld()) {
            var damage = w.level.registryAccess().<DamageType>lookupOrThrow(Registries.DAMAGE_TYPE);
            for (Identifier id : damage.keySet())
                if (id.getNamespace().equals(GaiasWrath.MOD_ID)) {
                    keys.add("death.attack." + damage.getValue(id).msgId());
                    keys.add("death.attack." + damage.getValue(id).msgId() + ".player");
                }
        }
        // This lower bound fails the test if the scan quietly finds almost nothing, for example
        // because the literal pattern stopped matching.
        assertTrue(keys.size() > 200, "found only " + keys.size());
        List<String> missing = keys.stream().filter(k -> !Language.getInstance().has(k)).toList();
        // Comparing against an empty list makes a failure print every missing key at once.
        assertEquals(List.of(), missing);
    }

    /** A disaster_immune block stands inside an impact crater that took everything around it. */
    @Test
    void disasterImmuneBlocksSurviveACrater() {
        try (TestWorld w = new TestWorld()) {
            // The ground block, one below the height that surface returns.
            int y = w.surface(20, 20) - 1;
            w.level.setBlock(new BlockPos(20, y, 20), Blocks.REINFORCED_DEEPSLATE.defaultBlockState(), Block.UPDATE_ALL);
            w.level.setBlock(new BlockPos(21, y, 20), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            // A tier 3 impact centred just above the deepslate, so both placed blocks lie at the
            // heart of the crater.
            w.start("impact", 3, 20.5, y + 1, 20.5);
            w.tick(400);
            assertTrue(w.block(20, y, 20).is(Blocks.REINFORCED_DEEPSLATE));
            // The stone bricks are the control: if they survived, the crater never reached this
            // spot and the first assertion would prove nothing.
            assertTrue(!w.block(21, y, 20).is(Blocks.STONE_BRICKS));
        }
    }
}
