// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: owns the overworld, the players and the
// data-driven registries. Like the game it reads the data packs on the classpath: damage types from
// data/<ns>/damage_type/*.json and block tags from data/<ns>/tags/block/*.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biomes;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess;
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir, long seed) {
        MappedRegistry<DamageType> damage = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        // Only these seven damage types are built in, all with exhaustion 0.1. A data pack file
        // with one of these ids throws a duplicate-registration error, where the game lets the
        // pack replace it.
        for (String[] v : new String[][]{{"generic", "generic"}, {"fall", "fall"}, {"in_fire", "inFire"},
                {"lightning_bolt", "lightningBolt"}, {"explosion", "explosion"}, {"falling_block", "fallingBlock"},
                {"freeze", "freeze"}})
            damage.register(Identifier.withDefaultNamespace(v[0]), new DamageType(v[1], 0.1f));
        readData("damage_type").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            damage.register(id, new DamageType(o.get("message_id").getAsString(), o.get("exhaustion").getAsFloat()));
        });
        readData("tags/block").forEach((id, json) -> {
            List<String> values = new ArrayList<>();
            // The "replace" field and an object entry's "required" flag are ignored, so every tag
            // file appends; in the game, replace true drops entries from earlier packs.
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray("values"))
                values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            BuiltInRegistries.BLOCK.addToTag(TagKey.create(Registries.BLOCK, id), values);
        });
        registryAccess = new RegistryAccess.Frozen(Map.of(Registries.DAMAGE_TYPE, damage, Registries.BIOME, Biomes.bootstrap()));
        overworld = new ServerLevel(this, worldDir, seed);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        overworld.setWeather(clearTime, weatherTime, raining, thundering);
    }

    /** JSON files under data/<namespace>/<folder>/ on the classpath, by id (namespace:relative path). */
    private static Map<Identifier, JsonElement> readData(String folder) {
        Map<Identifier, JsonElement> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path root;
                if (uri.getScheme().equals("jar")) {
                    try {
                        root = FileSystems.getFileSystem(uri).provider().getPath(uri);
                    } catch (FileSystemNotFoundException e) {
                        root = FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
                    }
                } else {
                    root = Path.of(uri);
                }
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                out.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        rel.substring(0, rel.length() - 5)), JsonParser.parseString(Files.readString(f)));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
