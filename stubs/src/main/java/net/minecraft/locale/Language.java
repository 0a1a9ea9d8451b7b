// Stand-in for Minecraft's net.minecraft.locale.Language: English text for translation keys, read from each
// mod's assets/<modid>/lang/en_us.json as the game does, plus the few vanilla strings the stand-in host shows.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static Language instance;
    /**
     * Only these vanilla strings are known; any other vanilla key comes back as the key itself,
     * where the game has its full English table.
     */
    private final Map<String, String> table = new HashMap<>(Map.ofEntries(
            Map.entry("death.attack.generic", "%s died"),
            Map.entry("death.attack.explosion", "%s blew up"),
            Map.entry("death.attack.explosion.player", "%s was blown up by %s"),
            Map.entry("death.attack.lightningBolt", "%s was struck by lightning"),
            Map.entry("death.attack.inFire", "%s went up in flames"),
            Map.entry("death.attack.fall", "%s hit the ground too hard"),
            Map.entry("death.attack.freeze", "%s froze to death"),
            Map.entry("death.attack.fallingBlock", "%s was squashed by a falling block"),
            Map.entry("death.attack.fallingBlock.player", "%s was squashed by a falling block"),
            Map.entry("entity.minecraft.player", "Player"),
            Map.entry("entity.minecraft.cow", "Cow"),
            Map.entry("entity.minecraft.lightning_bolt", "Lightning Bolt"),
            Map.entry("entity.minecraft.falling_block", "Falling Block")));

    private Language() {
        try {
            Pattern modId = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"");
            Enumeration<URL> tomls = Language.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                Matcher m;
                try (InputStream in = tomls.nextElement().openStream()) {
                    m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                while (m.find()) load(m.group(1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(String namespace) throws IOException {
        InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            table.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
