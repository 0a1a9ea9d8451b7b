// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: saved data of one dimension,
// kept as <dataDir>/<id path>.dat NBT files {data: <encoded>, DataVersion: int}.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    // The host's data version; no upgrades are applied when loading.
    public static final int DATA_VERSION = 1;
    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    private Path file(SavedDataType<?> type) {
        return dataDir.resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, t -> {
            Path f = file(type);
            if (!Files.exists(f)) return type.constructor().get();
            try {
                Tag data = NbtIo.readCompressed(f).get("data");
                return data == null ? type.constructor().get() : type.codec().decode(data);
            } catch (IOException e) {
                // Throws on a read error; the game logs it and starts from fresh data instead.
                throw new UncheckedIOException("Could not load saved data " + f, e);
            }
        });
    }

    public void saveAll() {
        loaded.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", encode(type, data));
            root.putInt("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(dataDir);
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                // Throws on a write error; the game logs it and goes on.
                throw new UncheckedIOException("Could not save saved data " + file(type), e);
            }
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encode((T) data);
    }
}
