package com.valneren.aeroworks.content.controls;

import java.util.function.ToIntFunction;

import org.jetbrains.annotations.Nullable;

/**
 * The numeric channel properties a player dials in the module config panel: the output range
 * ({@link #OUTPUT_MIN} and {@link #OUTPUT_MAX}, 0–15 each), the deadzone (0–20) and the
 * sensitivity (10–400%). Each knows which {@link ModuleConfig.ChannelTuning} field it maps to,
 * so the menu and the server apply exactly one generic setter.
 */
public enum ChannelNumber {
    /**
     * Each constant pairs its getter with its own setter, and both must name the same tuning
     * field.
     */
    OUTPUT_MIN(0, 15, ModuleConfig.ChannelTuning::outputMin) {
        @Override
        ModuleConfig.ChannelTuning applyTo(ModuleConfig.ChannelTuning tuning, int value) {
            return tuning.withOutputMin(value);
        }
    },
    OUTPUT_MAX(0, 15, ModuleConfig.ChannelTuning::outputMax) {
        @Override
        ModuleConfig.ChannelTuning applyTo(ModuleConfig.ChannelTuning tuning, int value) {
            return tuning.withOutputMax(value);
        }
    },
    DEADZONE(0, 20, ModuleConfig.ChannelTuning::deadzone) {
        @Override
        ModuleConfig.ChannelTuning applyTo(ModuleConfig.ChannelTuning tuning, int value) {
            return tuning.withDeadzone(value);
        }
    },
    // Response strength in percent.
    SENSITIVITY(10, 400, ModuleConfig.ChannelTuning::sensitivity) {
        @Override
        ModuleConfig.ChannelTuning applyTo(ModuleConfig.ChannelTuning tuning, int value) {
            return tuning.withSensitivity(value);
        }
    };

    private final int min;
    private final int max;
    private final ToIntFunction<ModuleConfig.ChannelTuning> getter;

    ChannelNumber(int min, int max, ToIntFunction<ModuleConfig.ChannelTuning> getter) {
        this.min = min;
        this.max = max;
        this.getter = getter;
    }

    abstract ModuleConfig.ChannelTuning applyTo(ModuleConfig.ChannelTuning tuning, int value);

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    /** This number's current value in the given channel build. */
    public int read(ModuleConfig.ChannelConfig config) {
        return getter.applyAsInt(config.tuning());
    }

    /** {@code config} with this number set to {@code value}. */
    public ModuleConfig.ChannelConfig apply(ModuleConfig.ChannelConfig config, int value) {
        return config.withTuning(applyTo(config.tuning(), value));
    }

    /** The byte flag addressing this number on the wire. */
    public byte flag() {
        // The wire flag is the ordinal, so reordering or inserting constants changes what existing
        // flags mean.
        return (byte) ordinal();
    }

    @Nullable
    public static ChannelNumber byFlag(byte flag) {
        ChannelNumber[] all = values();
        // A negative or too-large flag gives null, so callers must handle it.
        return flag >= 0 && flag < all.length ? all[flag] : null;
    }
}
