// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: a record field (getter + map
// codec), or the whole record once its fields are combined.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    @SuppressWarnings("unchecked")
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    // Host: the record codec built from field builders and a constructor taking the decoded fields in order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <O> RecordCodecBuilder<O, O> combine(Function<Object[], O> ctor, App<?, ?>... fields) {
        List<RecordCodecBuilder> fs = (List) List.of(fields);
        return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
            @Override
            public O decode(CompoundTag map) {
                return ctor.apply(fs.stream().map(f -> f.codec.decode(map)).toArray());
            }

            @Override
            public CompoundTag encode(O value, CompoundTag map) {
                for (RecordCodecBuilder f : fs) f.codec.encode(f.getter.apply(value), map);
                return map;
            }
        });
    }

    public static final class Mu<O> {
    }

    public static final class Instance<O> {
        /**
         * Only a five-field group exists here, whereas DataFixerUpper's Instance has group
         * overloads for many other field counts.
         */
        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(App<Mu<O>, T1> t1,
                App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }
    }
}
