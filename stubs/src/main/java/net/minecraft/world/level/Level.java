// Stand-in for Minecraft's net.minecraft.world.level.Level: the world as both sides see it. Block storage,
// entities and weather live in the server's ServerLevel; the client's level mirrors it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));

    protected final RandomSource random;

    protected Level(RandomSource random) {
        this.random = random;
    }

    @Override
    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean isClientSide();

    public abstract long getGameTime();

    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract boolean hasChunk(int chunkX, int chunkZ);

    public abstract Holder<Biome> getBiome(BlockPos pos);

    /** Host: every entity in the level, players included. */
    public abstract List<Entity> getAllEntities();

    public RandomSource getRandom() {
        return random;
    }

    public ResourceKey<Level> dimension() {
        // The overworld for every level, where the game returns each level's own dimension key.
        return OVERWORLD;
    }

    public int getMinY() {
        // Fixed overworld bounds, where the game reads the height range from the level's dimension
        // type.
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public int getSeaLevel() {
        return 63;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, cls::isInstance)) if (filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public void explode(Entity source, double x, double y, double z, float radius, boolean fire,
                        ExplosionInteraction interaction) {
    }

    public boolean isRaining() {
        return false;
    }

    public boolean isThundering() {
        return false;
    }

    public DamageSources damageSources() {
        // Throws unless a subclass overrides it, where the game's Level always hands out its
        // damage sources.
        throw new UnsupportedOperationException("no damage on this side");
    }

    public RegistryAccess registryAccess() {
        throw new UnsupportedOperationException("no registries on this side");
    }

    /** Host: the redstone signal a block emits towards a side. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Asks only the block itself, where the game also passes on the strongest direct signal
        // into a redstone-conducting block.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** Walks the ray in 1/8-block steps and stops at the first solid block (or fluid, when asked). */
    public BlockHitResult clip(ClipContext c) {
        // Samples points instead of tracing block shapes as the game does. The hit point is
        // therefore the first sample inside the block, up to an eighth of a block past its face,
        // and the test is blocksMotion rather than the shape the clip context names.
        Vec3 d = c.to().subtract(c.from());
        int steps = (int) Math.ceil(d.length() * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = c.from().add(d.scale(i / (double) steps));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = getBlockState(bp);
            boolean fluid = c.fluid() == ClipContext.Fluid.ANY ? !s.getFluidState().isEmpty()
                    : c.fluid() == ClipContext.Fluid.SOURCE_ONLY && s.getFluidState().isSource();
            if (s.blocksMotion() || fluid) return new BlockHitResult(p, false);
        }
        return new BlockHitResult(c.to(), true);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
