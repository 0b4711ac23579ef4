package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * An axis channel's travel: which side of neutral its output may span. {@link #FULL} covers
 * −15..+15, {@link #NEGATIVE} −15..0 and {@link #POSITIVE} 0..+15. Changing the travel clamps
 * the live value into the new range.
 */
public enum ChannelTravel implements StringRepresentable {
    FULL("full"),
    NEGATIVE("negative"),
    POSITIVE("positive");

    /**
     * The serialized names "full", "negative" and "positive" are stored, so renaming them breaks
     * saved data.
     */
    public static final Codec<ChannelTravel> CODEC = StringRepresentable.fromEnum(ChannelTravel::values);

    private final String name;

    ChannelTravel(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The travel at {@code index}, or {@link #FULL} for an out-of-range index. */
    public static ChannelTravel byIndex(int index) {
        ChannelTravel[] all = values();
        // Unlike byFlag, an out-of-range index falls back to FULL instead of null.
        return index >= 0 && index < all.length ? all[index] : FULL;
    }

    /** The next travel in order, wrapping. */
    public ChannelTravel next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /** The byte flag addressing this travel on the wire. */
    public byte flag() {
        // The flag is the ordinal, so constant order is part of the wire format.
        return (byte) ordinal();
    }

    @Nullable
    public static ChannelTravel byFlag(byte flag) {
        ChannelTravel[] all = values();
        return flag >= 0 && flag < all.length ? all[flag] : null;
    }

    /** The lowest (most negative) output this travel allows. */
    public int clampLow() {
        return this == POSITIVE ? 0 : -15;
    }

    /** The highest output this travel allows. */
    public int clampHigh() {
        return this == NEGATIVE ? 0 : 15;
    }

    public int clamp(int outputLevel) {
        // For example, a value of 9 clamped to NEGATIVE becomes 0, and −7 clamped to POSITIVE
        // becomes 0.
        return Math.clamp(outputLevel, clampLow(), clampHigh());
    }

    /** Display scale factor: 1 for {@link #FULL}, 2 for the half-span travels. */
    public int displayScale() {
        return this == FULL ? 1 : 2;
    }

    /**
     * Maps an output level (−15..+15) to its displayed value. Identity for {@link #FULL}; the
     * half-span travels stretch their span across the full −15..+15 range.
     */
    public float display(float outputLevel) {
        return switch (this) {
            case FULL -> outputLevel;
            // This maps −15..0 onto −15..+15; for example, −15 gives −15, −7.5 gives 0 and 0 gives
            // +15.
            case NEGATIVE -> outputLevel * 2f + 15f;
            // This maps 0..+15 onto −15..+15; for example, 0 gives −15 and 15 gives +15.
            case POSITIVE -> outputLevel * 2f - 15f;
        };
    }
}
