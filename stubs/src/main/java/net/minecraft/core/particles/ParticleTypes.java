// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the vanilla particles the mod uses.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = withOptions("block");
    public static final ParticleType<BlockParticleOption> FALLING_DUST = withOptions("falling_dust");
    public static final ParticleType<DustParticleOptions> DUST = withOptions("dust");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = simple("campfire_signal_smoke");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType ITEM_SNOWBALL = simple("item_snowball");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType ASH = simple("ash");

    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T register(String name, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    /** Vanilla particles with options: never encoded by the host. */
    private static <T extends ParticleOptions> ParticleType<T> withOptions(String name) {
        return register(name, new ParticleType<T>(false) {
            @Override
            public MapCodec<T> codec() {
                // Returns null here, while the game's block, falling-dust and dust particle types
                // have real codecs, so encoding one of these fails.
                return null;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                return null;
            }
        });
    }
}
