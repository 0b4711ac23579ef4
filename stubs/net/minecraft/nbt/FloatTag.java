// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    /**
     * Each call builds a new tag, unlike Minecraft, which shares one instance for zero.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public byte getId() {
        return TAG_FLOAT;
    }

    public Number getAsNumber() {
        return value;
    }
}
