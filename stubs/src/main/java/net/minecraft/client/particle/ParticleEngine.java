// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: creates, ticks and counts client particles.
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final ArrayDeque<Particle> particles = new ArrayDeque<>();
    private final Map<String, Integer> counts = new TreeMap<>();

    // The sprites come from assets/<ns>/particles/<name>.json, as the game's resource reload loads them.
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleResources.SpriteParticleRegistration<T> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Particle provider for an unregistered particle type");
        String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing particle definition " + path + " for " + id);
            JsonArray textures = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures");
            if (textures != null) for (JsonElement t : textures) sprites.add(new TextureAtlasSprite(Identifier.parse(t.getAsString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures listed in " + path + " for " + id);
        providers.put(type, registration.create(new SpriteSet() {
            public TextureAtlasSprite first() {
                return sprites.get(0);
            }

            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
            }
        }));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void createParticle(T options, ClientLevel level, double x, double y, double z,
                                                           double xd, double yd, double zd) {
        counts.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType())), 1, Integer::sum);
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle p = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (p == null) return;
        // One queue holds every particle here, so the limit is shared by all kinds, whereas the
        // game keeps a separate evicting queue for each render group.
        if (particles.size() >= MAX_PARTICLES) particles.poll();
        // The particle goes straight into the live queue, whereas the game first holds new
        // particles in a pending queue and moves them in during its tick.
        particles.add(p);
    }

    public void tick() {
        particles.removeIf(p -> {
            p.tick();
            return !p.isAlive();
        });
    }

    // Host: particles spawned per type id since the last clearCounts().
    public Map<String, Integer> counts() {
        return counts;
    }

    public void clearCounts() {
        counts.clear();
    }
}
