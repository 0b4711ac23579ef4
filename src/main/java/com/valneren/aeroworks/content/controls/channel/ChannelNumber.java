package com.valneren.aeroworks.content.controls.channel;

import com.valneren.aeroworks.content.controls.module.ModuleConfig;

import java.util.function.ToIntFunction;

import org.jetbrains.annotations.Nullable;

/**
 * The tuning numbers a channel carries, one enum entry each, in a fixed declaration order.
 *
 * Each number knows its allowed range and how to read/write its value on a
 * {@link ModuleConfig.ChannelConfig} (going through {@link ModuleConfig.ChannelTuning}).
 */
public enum ChannelNumber {
    /** Floor of the transmitted signal, in redstone power. */
    OUTPUT_MIN       (0, 15,   ModuleConfig.ChannelTuning::outputMin,       ModuleConfig.ChannelTuning::withOutputMin),
    /** Ceiling of the transmitted signal, in redstone power. */
    OUTPUT_MAX       (0, 15,   ModuleConfig.ChannelTuning::outputMax,       ModuleConfig.ChannelTuning::withOutputMax),
    /** Dead zone around the centre. */
    DEADZONE         (0, 20,   ModuleConfig.ChannelTuning::deadzone,        ModuleConfig.ChannelTuning::withDeadzone),
    /** Sensitivity in percent. */
    SENSITIVITY      (10, 400, ModuleConfig.ChannelTuning::sensitivity,     ModuleConfig.ChannelTuning::withSensitivity),
    /** Spring-back delay in ms. */
    SPRING_DELAY     (0, 5000, ModuleConfig.ChannelTuning::springDelayMs,   ModuleConfig.ChannelTuning::withSpringDelayMs),
    /** Spring-back speed. */
    SPRING_SPEED     (25, 2000, ModuleConfig.ChannelTuning::springSpeed,    ModuleConfig.ChannelTuning::withSpringSpeed),
    /** Step size in signal levels (1&ndash;15). */
    STEP_SIZE        (1, 15,   ModuleConfig.ChannelTuning::stepSize,        ModuleConfig.ChannelTuning::withStepSize);

    /**
     * Inclusive bounds of the value; read and apply never clamp to them, so callers must check a
     * value against min and max before writing it.
     */
    private final int min;
    private final int max;
    private final ToIntFunction<ModuleConfig.ChannelTuning> getter;
    /**
     * Returns a new tuning rather than mutating one, which is why apply rebuilds the channel
     * config around the result.
     */
    private final Setter setter;

    ChannelNumber(final int min, final int max, final ToIntFunction<ModuleConfig.ChannelTuning> getter, final Setter setter) {
        this.min = min;
        this.max = max;
        this.getter = getter;
        this.setter = setter;
    }

    /** The allowed range of this number (inclusive). */
    public int min() {
        return this.min;
    }

    public int max() {
        return this.max;
    }

    /** Reads this number's value off a channel's config. */
    public int read(final ModuleConfig.ChannelConfig config) {
        return this.getter.applyAsInt(config.tuning());
    }

    /** Writes this number's value into a channel's config, returning the updated config. */
    public ModuleConfig.ChannelConfig apply(final ModuleConfig.ChannelConfig config, final int value) {
        // The config is not changed in place; callers must keep the returned config or the write
        // is lost.
        return config.withTuning(this.setter.apply(config.tuning(), value));
    }

    /** The byte naming this number, by {@link #ordinal()}. */
    public byte flag() {
        // The flag is the declaration index, so reordering, inserting or removing entries changes
        // what every stored or sent flag means; append new entries at the end only.
        return (byte) this.ordinal();
    }

    /** The number named by a flag, or {@code null} for an unknown value. */
    @Nullable
    public static ChannelNumber byFlag(final byte flag) {
        final ChannelNumber[] all = ChannelNumber.values();
        // Rejects negative bytes and anything at or past the entry count, e.g. with seven entries
        // flag 7 gives null rather than an exception.
        return flag < 0 || flag >= all.length ? null : all[flag];
    }

    @FunctionalInterface
    private interface Setter {
        ModuleConfig.ChannelTuning apply(ModuleConfig.ChannelTuning tuning, int value);
    }
}
