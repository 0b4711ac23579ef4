// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    /**
     * Each call builds a new tag, unlike Minecraft, which shares one instance for zero.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public byte getId() {
        return TAG_DOUBLE;
    }

    public Number getAsNumber() {
        return value;
    }
}
