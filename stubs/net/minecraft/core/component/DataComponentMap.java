// Stand-in for Minecraft's DataComponentMap: component type -> value; item stacks keep one each (copied with the stack).
// CODEC and STREAM_CODEC write it by the types' registry ids (transient / unsynchronized types are skipped).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game, where DataComponentMap is read-only and item stacks change components through a
 * patched map, this map can be changed in place with set, remove and setAll.
 */
public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Collections.emptyMap());

    public static final Codec<DataComponentMap> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentMap input) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.values.entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
                if (type.isTransient()) continue;
                DataResult<T> value = type.codec().encodeStart(ops, e.getValue());
                if (value.isError()) return value;
                out.put(idOf(type).toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @SuppressWarnings("unchecked")
        public <T> DataResult<DataComponentMap> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                DataComponentMap out = new DataComponentMap();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                    DataComponentType<Object> type = id == null ? null
                            : (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component: " + e.getKey());
                    DataResult<Object> value = type.codec().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> e.getKey() + ": " + value.errorMessage().orElse(""));
                    out.set(type, value.getOrThrow());
                }
                return DataResult.success(out);
            });
        }
    };

    @SuppressWarnings("unchecked")
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentMap> STREAM_CODEC = StreamCodec.of((buf, map) -> {
        Map<DataComponentType<?>, Object> synced = new LinkedHashMap<>();
        map.values.forEach((type, value) -> {
            if (type.streamCodec() != null) synced.put(type, value);
        });
        buf.writeVarInt(synced.size());
        synced.forEach((type, value) -> {
            // Each type goes on the wire as its resource location; the game's network codecs write
            // a component type as its numeric registry id.
            buf.writeResourceLocation(idOf(type));
            ((StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.streamCodec()).encode(buf, value);
        });
    }, buf -> {
        DataComponentMap map = new DataComponentMap();
        int size = buf.readVarInt();
        for (int i = 0; i < size; i++) {
            ResourceLocation id = buf.readResourceLocation();
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
            if (type == null || type.streamCodec() == null) throw new IllegalStateException("Unknown synced component " + id);
            map.set(type, type.streamCodec().decode(buf));
        }
        return map;
    });

    private final Map<DataComponentType<?>, Object> values;

    public DataComponentMap() {
        this(new LinkedHashMap<>());
    }

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    private static ResourceLocation idOf(DataComponentType<?> type) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Unregistered data component type");
        return id;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    /** Sets (or with null removes) a value; gives back the previous one. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) values.remove(type);
    }

    /** Copies every entry of other into this map. */
    public void setAll(DataComponentMap other) {
        values.putAll(other.values);
    }

    public Set<DataComponentType<?>> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public DataComponentMap copy() {
        return new DataComponentMap(new LinkedHashMap<>(values));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap m && m.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private final DataComponentMap map = new DataComponentMap();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            map.set(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            map.setAll(other);
            return this;
        }

        public DataComponentMap build() {
            // build hands back a mutable copy, where the game's builder gives a read-only map.
            return map.copy();
        }
    }
}
