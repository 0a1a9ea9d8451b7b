/*
 * Holds one gust particle's tint, size, lifetime, gravity and glow. It supplies a field-named map
 * codec and a binary stream codec, which Minecraft uses to store and send particle options.
 * getType binds these options to the registered GUST particle type.
 */
package com.lorrovex.gaiaswrath.particle;

import com.lorrovex.gaiaswrath.registry.ModParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Opțiunile particulei gust (vezi GustParticle).
 * Ordinea câmpurilor din STREAM_CODEC e contractul de wire.
 */
public record GustOptions(int color, float size, int life, float gravity, boolean glow) implements ParticleOptions {

    /**
     * Keyed by field name, so order does not matter here; fieldOf makes all five keys required.
     */
    public static final MapCodec<GustOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("color").forGetter(GustOptions::color),
            Codec.FLOAT.fieldOf("size").forGetter(GustOptions::size),
            Codec.INT.fieldOf("life").forGetter(GustOptions::life),
            Codec.FLOAT.fieldOf("gravity").forGetter(GustOptions::gravity),
            Codec.BOOL.fieldOf("glow").forGetter(GustOptions::glow)).apply(i, GustOptions::new));

    /**
     * Binary order is color, size, life, gravity, glow, and life alone is a VarInt; changing the
     * order or any codec breaks decoding on the receiving side.
     */
    public static final StreamCodec<ByteBuf, GustOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            GustOptions::color,
            ByteBufCodecs.FLOAT,
            GustOptions::size,
            ByteBufCodecs.VAR_INT,
            GustOptions::life,
            ByteBufCodecs.FLOAT,
            GustOptions::gravity,
            ByteBufCodecs.BOOL,
            GustOptions::glow,
            GustOptions::new);

    /**
     * Defaults to no gravity and no glow, so of(c, 0.5f, 20) equals new GustOptions(c, 0.5f, 20,
     * 0f, false).
     */
    public static GustOptions of(int color, float size, int life) {
        return new GustOptions(color, size, life, 0f, false);
    }

    @Override
    public ParticleType<?> getType() {
        return ModParticles.GUST.get();
    }
}
