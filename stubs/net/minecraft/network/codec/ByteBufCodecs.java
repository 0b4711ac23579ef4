// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, strings, maps, lists and registry entries.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    public static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(
            tag -> tag instanceof CompoundTag c ? c : new CompoundTag(), tag -> tag);

    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength),
                buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** The map type M comes from where the codec is used (the factory only makes the instance), as the mod calls it. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends Map<K, V>> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends Map<K, V>> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int maxSize) {
        return StreamCodec.of((buf, map) -> {
            FriendlyByteBuf.writeVarInt(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = readCount(buf, maxSize);
            M map = (M) factory.apply(size);
            for (int i = 0; i < size; i++) {
                K k = keyCodec.decode(buf);
                map.put(k, valueCodec.decode(buf));
            }
            return map;
        });
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> elementCodec) {
        return StreamCodec.of((buf, collection) -> {
            FriendlyByteBuf.writeVarInt(buf, collection.size());
            for (V v : collection) elementCodec.encode(buf, v);
        }, buf -> {
            int size = readCount(buf, Integer.MAX_VALUE);
            C collection = factory.apply(size);
            for (int i = 0; i < size; i++) collection.add(elementCodec.decode(buf));
            return collection;
        });
    }

    /** For {@code codec.apply(ByteBufCodecs.list())}: a list of the element codec's values. */
    public static <B extends ByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    /** Sends a registered value as its registry id. */
    public static <T> StreamCodec<ByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> {
            Registry<T> registry = BuiltInRegistries.lookup(key);
            ResourceLocation id = registry.getKey(value);
            if (id == null) throw new IllegalArgumentException("Unregistered value in " + key.location() + ": " + value);
            FriendlyByteBuf.writeUtf(buf, id.toString(), 32767);
        }, buf -> {
            ResourceLocation id = ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, 32767));
            T value = BuiltInRegistries.lookup(key).getOptional(id).orElse(null);
            if (value == null) throw new IllegalArgumentException("Unknown id in " + key.location() + ": " + id);
            return value;
        });
    }

    private static int readCount(ByteBuf buf, int max) {
        int size = FriendlyByteBuf.readVarInt(buf);
        if (size < 0 || size > max) throw new IllegalArgumentException(size + " elements exceeded max size of: " + max);
        return size;
    }
}
