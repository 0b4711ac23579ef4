package com.valneren.aeroworks.content.controls.channel;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * WHERE a channel's signal lives along the travel: the whole range, or only its negative or
 * positive half.
 *
 * {@link #FULL} spans &minus;15&ndash;15, {@link #NEGATIVE} is clamped to &minus;15&ndash;0 and
 * {@link #POSITIVE} to 0&ndash;15.
 */
public enum ChannelTravel implements StringRepresentable {
    FULL("full"),
    NEGATIVE("negative"),
    POSITIVE("positive");

    /**
     * Serialises by the names below, not by position, so renaming a name breaks stored data while
     * reordering does not.
     */
    public static final Codec<ChannelTravel> CODEC = StringRepresentable.fromEnum(ChannelTravel::values);

    private final String name;

    ChannelTravel(final String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /** The travel for an index &mdash; an out-of-range index falls back to {@link #FULL}. */
    public static ChannelTravel byIndex(final int index) {
        final ChannelTravel[] all = ChannelTravel.values();
        // Unlike byFlag, a bad index never yields null; callers always get a usable travel.
        return index < 0 || index >= all.length ? FULL : all[index];
    }

    /** The next mode, cycling back to the start. */
    public ChannelTravel next() {
        // Wraps by the entry count: POSITIVE is last, so it steps back to FULL.
        return ChannelTravel.values()[(this.ordinal() + 1) % ChannelTravel.values().length];
    }

    /** The byte naming this travel, by {@link #ordinal()}. */
    public byte flag() {
        // Declaration index again, so the order FULL, NEGATIVE, POSITIVE must stay fixed for
        // stored flags to keep their meaning.
        return (byte) this.ordinal();
    }

    /** The travel named by a flag, or {@code null} for an unknown
     * value. */
    @Nullable
    public static ChannelTravel byFlag(final byte flag) {
        final ChannelTravel[] all = ChannelTravel.values();
        return flag < 0 || flag >= all.length ? null : all[flag];
    }

    /** The lowest value this travel allows. */
    public int clampLow() {
        return this == POSITIVE ? 0 : -15;
    }

    /** The highest value this travel allows. */
    public int clampHigh() {
        return this == NEGATIVE ? 0 : 15;
    }

    /** The value clamped to this travel's range. */
    public int clamp(final int value) {
        // Math.clamp needs low not above high, which holds for all three travels since each range
        // contains 0.
        return Math.clamp(value, this.clampLow(), this.clampHigh());
    }

    /** What read-outs multiply a value by: half-axis travels are doubled, the full one is not. */
    public int displayScale() {
        return this == FULL ? 1 : 2;
    }

    /** A value mapped for display: half-axis travels are doubled and shifted by 15 towards the
     * middle, the full travel is shown as is. */
    public float display(final float axisValue) {
        return switch (this) {
            case FULL -> axisValue;
            // Maps the half range onto the full span: -15 shows as -15 and 0 shows as 15.
            case NEGATIVE -> axisValue * 2 + 15;
            // Likewise 0 shows as -15 and 15 shows as 15, so both half travels fill the same -15
            // to 15 read-out.
            case POSITIVE -> axisValue * 2 - 15;
        };
    }
}
