// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf over another one, plus var-ints, strings, positions, NBT.
// It works on the wrapped buffer's memory with its own reader/writer indices: write and read through the same object.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    // ---- var-ints (7 bits per byte, high bit = more follows) ----

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    // ---- strings: var-int byte length + UTF-8 ----

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        // Only the character count is checked here, and failures throw IllegalArgumentException;
        // Minecraft also rejects a string whose UTF-8 bytes exceed three times maxLength, and
        // reports both cases as encoder or decoder exceptions.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("String too long: " + length + " bytes");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, 32767);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        writeUtf(this, s, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(32767);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    // ---- game values ----

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    // ---- NBT: type byte, then the payload (compound entries: type, name, payload; ended by TAG_END) ----

    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        if (tag == null) tag = EndTag.INSTANCE;
        buf.writeByte(tag.getId());
        writePayload(buf, tag);
    }

    /**
     * Reads with no byte budget, only the depth limit below; Minecraft reads network NBT against a
     * size quota as well.
     */
    public static Tag readNbt(ByteBuf buf) {
        return readPayload(buf, buf.readByte(), 0);
    }

    /**
     * List and int-array counts are var-ints here, and strings are a var-int length plus UTF-8.
     * Minecraft's NBT writes 4-byte int counts and strings with a 2-byte length in modified UTF-8,
     * so these bytes differ from the real format.
     */
    private static void writePayload(ByteBuf buf, Tag tag) {
        switch (tag) {
            case CompoundTag c -> {
                for (String key : c.getAllKeys()) {
                    Tag value = c.get(key);
                    buf.writeByte(value.getId());
                    writeUtf(buf, key, 65535);
                    writePayload(buf, value);
                }
                buf.writeByte(Tag.TAG_END);
            }
            case ListTag l -> {
                buf.writeByte(l.getElementType());
                writeVarInt(buf, l.size());
                for (Tag t : l) writePayload(buf, t);
            }
            case StringTag s -> writeUtf(buf, s.value(), 65535);
            case IntArrayTag a -> {
                writeVarInt(buf, a.size());
                for (int i : a.getAsIntArray()) buf.writeInt(i);
            }
            case ByteTag n -> buf.writeByte(n.getAsByte());
            case ShortTag n -> buf.writeShort(n.getAsShort());
            case IntTag n -> buf.writeInt(n.getAsInt());
            case LongTag n -> buf.writeLong(n.getAsLong());
            case FloatTag n -> buf.writeFloat(n.getAsFloat());
            case DoubleTag n -> buf.writeDouble(n.getAsDouble());
            default -> {
            }
        }
    }

    private static Tag readPayload(ByteBuf buf, byte type, int depth) {
        if (depth > 512) throw new IllegalStateException("NBT tree too deep");
        return switch (type) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(buf.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(buf.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(readUtf(buf, 65535));
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[readVarInt(buf)];
                for (int i = 0; i < data.length; i++) data[i] = buf.readInt();
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = buf.readByte();
                int size = readVarInt(buf);
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(buf, elementType, depth + 1));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = buf.readByte(); t != Tag.TAG_END; t = buf.readByte()) {
                    String key = readUtf(buf, 65535);
                    c.put(key, readPayload(buf, t, depth + 1));
                }
                yield c;
            }
            // Byte arrays and long arrays land here and throw in this stub; Minecraft reads both.
            default -> throw new IllegalStateException("Unknown NBT type " + type);
        };
    }
}
