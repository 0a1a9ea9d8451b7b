// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's world, mirroring the server level.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ServerLevel server) {
        super(RandomSource.create(0));
        this.minecraft = minecraft;
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    // Block changes come from the server only.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Here the call is dropped and reports no change, whereas the game's client level does
        // change its own blocks when this is called.
        return false;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return server.hasChunk(chunkX, chunkZ);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return server.getBiome(pos);
    }

    @Override
    public List<Entity> getAllEntities() {
        return server.getAllEntities();
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(options, this, x, y, z, dx, dy, dz);
    }

    public void addAlwaysVisibleParticle(ParticleOptions options, boolean force, double x, double y, double z,
                                         double dx, double dy, double dz) {
        addParticle(options, x, y, z, dx, dy, dz);
    }

    // A sound made by the local player is played at once; the server leaves that player out.
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except == minecraft.player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        // Position, sound source and distance delay are ignored, whereas the game plays the sound
        // at that point and, when asked, delays it by distance.
        minecraft.getSoundManager().record(sound.location(), volume, pitch);
    }

    // No lighting in the stand-in: these are only carried into render states.
    public Object cardinalLighting() {
        return null;
    }

    public Object getLightEngine() {
        return null;
    }
}
