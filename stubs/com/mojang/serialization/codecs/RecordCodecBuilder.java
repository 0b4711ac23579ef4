// Stand-in for DataFixerUpper's RecordCodecBuilder: one record field (map codec + getter); group/apply build record codecs.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    /** Encodes every field through its getter; decodes every field, then calls the constructor. */
    static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
                    DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply(input), ops, out);
                    // Returns at the first field that fails to encode; DataFixerUpper's record
                    // codec encodes every field and joins all their errors.
                    if (r.isError()) return r;
                }
                return DataResult.success(out);
            }

            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> in) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    // Stops at the first field that fails; DataFixerUpper's record codec decodes
                    // every field and joins all their error messages into one.
                    DataResult<?> r = fields.get(i).codec.decode(ops, in);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().orElse(""));
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(constructor.apply(values));
            }
        };
    }

    /**
     * Offers group for 1, 2, 3, 7 and 11 fields only; DataFixerUpper's Instance has a group
     * overload for every count from 1 to 16.
     */
    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11> P11<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11) {
            return new P11<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11));
        }
    }

    @SuppressWarnings("unchecked")
    public record P1<O, F1>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, Fn1<F1, O> f) {
            return build(fields, a -> f.apply((F1) a[0]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, F1, F2>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, Fn2<F1, F2, O> f) {
            return build(fields, a -> f.apply((F1) a[0], (F2) a[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, F1, F2, F3>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, Fn3<F1, F2, F3, O> f) {
            return build(fields, a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P7<O, F1, F2, F3, F4, F5, F6, F7>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, Fn7<F1, F2, F3, F4, F5, F6, F7, O> f) {
            return build(fields, a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5], (F7) a[6]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P11<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, Fn11<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, O> f) {
            return build(fields, a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5], (F7) a[6], (F8) a[7], (F9) a[8], (F10) a[9], (F11) a[10]));
        }
    }

    @FunctionalInterface
    public interface Fn1<F1, R> {
        R apply(F1 f1);
    }

    @FunctionalInterface
    public interface Fn2<F1, F2, R> {
        R apply(F1 f1, F2 f2);
    }

    @FunctionalInterface
    public interface Fn3<F1, F2, F3, R> {
        R apply(F1 f1, F2 f2, F3 f3);
    }

    @FunctionalInterface
    public interface Fn7<F1, F2, F3, F4, F5, F6, F7, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7);
    }

    @FunctionalInterface
    public interface Fn11<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, R> {
        R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7, F8 f8, F9 f9, F10 f10, F11 f11);
    }
}
