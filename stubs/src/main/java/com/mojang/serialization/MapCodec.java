// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: encodes a value as entries of a CompoundTag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public abstract class MapCodec<A> {
    /**
     * No DynamicOps or DataResult here.
     */
    public abstract A decode(CompoundTag map);

    // Writes the value's entries into map and returns it.
    public abstract CompoundTag encode(A value, CompoundTag map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
