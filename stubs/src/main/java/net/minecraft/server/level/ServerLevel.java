// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's world. It keeps the block states of
// every chunk it has generated (terrain from standin.Terrain, made on first access), per-column heightmaps, the
// entities, scheduled block ticks, weather and game time. Chunks near a player (or the spawn) count as loaded.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Terrain;

public class ServerLevel extends Level {
    private static final int VIEW_CHUNKS = 18;
    private static final Heightmap.Types[] HEIGHTMAPS = Heightmap.Types.values();

    private final MinecraftServer server;
    private final Terrain terrain = new Terrain();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Entity> added = new ArrayList<>();
    private boolean tickingEntities;
    private final PriorityQueue<ScheduledTick> ticks = new PriorityQueue<>();
    private final Set<ScheduledTick> scheduled = new HashSet<>();
    private long tickSeq;
    private long gameTime;
    private int weatherTime;
    private boolean raining;
    private boolean thundering;
    private final DimensionDataStorage dataStorage;
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources;
    private final PoiManager poiManager;
    private final BlockPos spawn;

    public ServerLevel(MinecraftServer server, Path worldDir, long seed) {
        super(RandomSource.create(seed));
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.damageSources = new DamageSources(server.registryAccess());
        this.poiManager = new PoiManager(this);
        this.spawn = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    private record ScheduledTick(long pos, Block block, long due, long seq) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(seq, o.seq);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScheduledTick t && t.pos == pos && t.block == block;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pos) * 31 + block.hashCode();
        }
    }

    /** Sections of 16 levels, each null (air), one BlockState (uniform) or a BlockState[4096]; and heightmaps. */
    private final class Chunk implements Terrain.Sink {
        final Object[] sections = new Object[(getMaxY() + 1 - getMinY()) >> 4];
        final int[][] heights = new int[HEIGHTMAPS.length][256];

        @Override
        public BlockState get(int x, int y, int z) {
            Object s = sections[(y - getMinY()) >> 4];
            if (s == null) return Blocks.AIR.defaultBlockState();
            if (s instanceof BlockState b) return b;
            return ((BlockState[]) s)[index(x, y, z)];
        }

        @Override
        public void set(int x, int y, int z, BlockState state) {
            int i = (y - getMinY()) >> 4;
            Object s = sections[i];
            if (!(s instanceof BlockState[])) {
                BlockState fill = s == null ? Blocks.AIR.defaultBlockState() : (BlockState) s;
                if (fill == state) return;
                BlockState[] a = new BlockState[4096];
                java.util.Arrays.fill(a, fill);
                sections[i] = s = a;
            }
            ((BlockState[]) s)[index(x, y, z)] = state;
        }

        @Override
        public void fillSection(int sectionMinY, BlockState state) {
            sections[(sectionMinY - getMinY()) >> 4] = state;
        }

        private int index(int x, int y, int z) {
            return ((y - getMinY()) & 15) << 8 | (z & 15) << 4 | (x & 15);
        }

        void updateHeight(int x, int y, int z, BlockState state) {
            int col = (z & 15) << 4 | (x & 15);
            for (int t = 0; t < HEIGHTMAPS.length; t++) {
                int h = heights[t][col];
                if (HEIGHTMAPS[t].isOpaque().test(state)) {
                    if (y + 1 > h) heights[t][col] = y + 1;
                } else if (y + 1 == h) {
                    heights[t][col] = scanDown(t, x, y - 1, z);
                }
            }
        }

        int scanDown(int type, int x, int from, int z) {
            for (int y = from; y >= getMinY(); y--)
                if (HEIGHTMAPS[type].isOpaque().test(get(x, y, z))) return y + 1;
            return getMinY();
        }
    }

    private Chunk chunk(int cx, int cz) {
        long key = (long) cx << 32 | (cz & 0xFFFFFFFFL);
        Chunk c = chunks.get(key);
        if (c == null) {
            c = new Chunk();
            terrain.generate(cx, cz, c, getMinY(), getMaxY());
            for (int col = 0; col < 256; col++)
                for (int t = 0; t < HEIGHTMAPS.length; t++)
                    c.heights[t][col] = c.scanDown(t, (cx << 4) + (col & 15), getMaxY(), (cz << 4) + (col >> 4));
            chunks.put(key, c);
        }
        return c;
    }

    // --- blocks ---------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Heights outside the build range give plain air in this stub, unlike Minecraft, which
        // returns void air there.
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return Blocks.AIR.defaultBlockState();
        return chunk(pos.getX() >> 4, pos.getZ() >> 4).get(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Sets a block: the new block's onPlace runs and its neighbours react (as to a shape update in the game). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored, so onPlace and all six neighbour updates run on every
        // change, unlike Minecraft, where the flags decide which of these updates happen.
        if (!isInWorldBounds(pos)) return false;
        Chunk c = chunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = c.get(pos.getX(), pos.getY(), pos.getZ());
        if (old == state) return false;
        BlockPos at = pos.immutable();
        c.set(at.getX(), at.getY(), at.getZ(), state);
        c.updateHeight(at.getX(), at.getY(), at.getZ(), state);
        state.onPlace(this, at, old);
        for (Direction d : Direction.values()) getBlockState(at.relative(d)).neighborChanged(this, at.relative(d));
        return true;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return chunk(x >> 4, z >> 4).heights[type.ordinal()][(z & 15) << 4 | (x & 15)];
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // A chunk counts as loaded when it lies within 18 chunks on both axes of the spawn chunk
        // or of any player's chunk, so chunk (18, -18) is loaded with spawn at chunk (0, 0).
        // Minecraft instead asks its chunk source whether the chunk is actually loaded.
        if (Math.max(Math.abs(chunkX - (spawn.getX() >> 4)), Math.abs(chunkZ - (spawn.getZ() >> 4))) <= VIEW_CHUNKS) return true;
        for (ServerPlayer p : players())
            if (Math.max(Math.abs(chunkX - (p.getBlockX() >> 4)), Math.abs(chunkZ - (p.getBlockZ() >> 4))) <= VIEW_CHUNKS)
                return true;
        return false;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY() && border.isWithinBounds(pos);
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess().<Biome>lookupOrThrow(Registries.BIOME).getOrThrow(terrain.biome(pos.getX(), pos.getZ()));
    }

    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(spawn);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick t = new ScheduledTick(pos.asLong(), block, gameTime + delay, tickSeq++);
        if (scheduled.add(t)) ticks.add(t);
    }

    /**
     * Does nothing in this stub, unlike Minecraft, which sends the event to the clients of nearby
     * players.
     */
    public void levelEvent(int event, BlockPos pos, int data) {
    }

    // --- server & players -----------------------------------------------------

    public MinecraftServer getServer() {
        return server;
    }

    /** The players in this level, from the server's player list (not a scan of every entity). */
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public DamageSources damageSources() {
        return damageSources;
    }

    public DimensionType dimensionType() {
        return new DimensionType(true);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    // --- weather --------------------------------------------------------------

    @Override
    public boolean isRaining() {
        return raining;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    /** Host side of MinecraftServer.setWeatherParameters. */
    public void setWeather(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // One countdown serves rain and thunder alike, and thunder is dropped unless it is
        // raining, unlike Minecraft, which keeps separate clear, rain and thunder times and lets
        // the two flags be set independently.
        this.raining = raining;
        this.thundering = raining && thundering;
        this.weatherTime = raining ? weatherTime : clearTime;
    }

    // --- entities -------------------------------------------------------------

    @Override
    public List<Entity> getAllEntities() {
        return entities;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        (tickingEntities ? added : entities).add(entity);
        return true;
    }

    /** One game tick: weather, time, due block ticks, then every entity. */
    public void tick() {
        // Once the countdown reaches zero during rain, rain and thunder stop and nothing starts
        // them again, unlike Minecraft, which draws new random weather spells.
        if (weatherTime > 0 && --weatherTime == 0 && raining) {
            raining = false;
            thundering = false;
        }
        gameTime++;
        for (int n = 0; n < 65536 && !ticks.isEmpty() && ticks.peek().due() <= gameTime; n++) {
            ScheduledTick t = ticks.poll();
            scheduled.remove(t);
            BlockPos pos = BlockPos.of(t.pos());
            BlockState s = getBlockState(pos);
            if (s.is(t.block())) s.tick(this, pos, random);
        }
        tickingEntities = true;
        for (Entity e : entities) if (!e.isRemoved()) e.tick();
        tickingEntities = false;
        entities.addAll(added);
        added.clear();
        entities.removeIf(e -> e.isRemoved() && !(e instanceof ServerPlayer));
    }

    // --- effects sent to players ----------------------------------------------

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = Math.max(16, 16 * volume);
        for (ServerPlayer p : players())
            if (p != except && p.distanceToSqr(x, y, z) < range * range)
                p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players()) if (sendParticles(p, type, false, false, x, y, z, count, dx, dy, dz, speed)) n++;
        return n;
    }

    /**
     * The always flag, the spread and the speed are ignored and left out of the packet, unlike
     * Minecraft, whose particle packet carries them.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean force, boolean always,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        if (player.distanceToSqr(x, y, z) >= range * range) return false;
        player.connection.send(new ClientboundLevelParticlesPacket(type, x, y, z, count));
        return true;
    }

    /** Breaks blocks in a rough sphere (the tough ones resist), sets fires if asked, hurts and throws entities. */
    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire,
                        ExplosionInteraction interaction) {
        // Blocks inside a sphere break by a random power that falls with distance and resistance,
        // and entities are hurt and pushed with no check of blocks in between. Minecraft instead
        // casts rays to find broken blocks and scales entity damage by how much of the entity the
        // blast can see.
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4f, 1f);
        sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0, 0, 0, 0);
        int r = Mth.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        if (interaction != ExplosionInteraction.NONE) {
            for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
                BlockState s = getBlockState(p);
                double dist = Math.sqrt(p.distSqr(centre));
                if (s.isAir() || dist > radius) continue;
                float power = radius * (0.7f + random.nextFloat() * 0.6f) - (float) dist
                        - (s.getBlock().getExplosionResistance() + 0.3f) * 0.3f;
                if (power > 0 && s.getDestroySpeed(this, p) >= 0) setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        if (fire) {
            for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r)))
                if (getBlockState(p).isAir() && getBlockState(p.below()).blocksMotion() && random.nextInt(3) == 0)
                    setBlock(p, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        }
        double reach = radius * 2;
        for (Entity e : getEntities(null, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true)) {
            Vec3 d = e.position().subtract(x, y, z);
            double f = d.length() / reach;
            if (f > 1) continue;
            double impact = 1 - f;
            e.hurt(damageSources.explosion(source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            e.setDeltaMovement(e.getDeltaMovement().add(d.normalize().scale(impact)));
        }
    }
}
