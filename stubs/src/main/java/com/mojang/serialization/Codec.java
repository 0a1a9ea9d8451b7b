// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, specialised to NBT: value <-> Tag.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(b -> new ValueTag((byte) (b ? 1 : 0)), t -> ValueTag.number(t).byteValue() != 0);
    Codec<Integer> INT = of(ValueTag::new, t -> ValueTag.number(t).intValue());
    Codec<Float> FLOAT = of(ValueTag::new, t -> ValueTag.number(t).floatValue());

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public A decode(CompoundTag map) {
                Tag t = map.get(name);
                // A missing key throws here, whereas DataFixerUpper's codecs report it as an error
                // result instead of throwing.
                if (t == null) throw new IllegalArgumentException("No key " + name + " in " + map);
                return Codec.this.decode(t);
            }

            @Override
            public CompoundTag encode(A value, CompoundTag map) {
                map.put(name, Codec.this.encode(value));
                return map;
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), t -> to.apply(decode(t)));
    }
}
