package com.valneren.aeroworks.content.controls.module;

import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * The five boolean {@link ModuleConfig.ChannelConfig} behaviors, read and written uniformly.
 * A setting's wire byte is its ordinal ({@link #flag}), so reordering the entries changes it.
 */
public enum ModuleSetting {
    /**
     * Entry order is the wire format; add new settings only at the end.
     */
    SHOW_HUD(ModuleConfig.ChannelConfig::showHud, ModuleConfig.ChannelConfig::withShowHud),
    ANALOG_ACTIVE(ModuleConfig.ChannelConfig::analogActive, ModuleConfig.ChannelConfig::withAnalogActive),
    LATCH(ModuleConfig.ChannelConfig::latch, ModuleConfig.ChannelConfig::withLatch),
    SPRING_BACK(ModuleConfig.ChannelConfig::springBack, ModuleConfig.ChannelConfig::withSpringBack),
    INVERT_INPUT(ModuleConfig.ChannelConfig::invertInput, ModuleConfig.ChannelConfig::withInvertInput);

    private final Predicate<ModuleConfig.ChannelConfig> getter;
    private final BiFunction<ModuleConfig.ChannelConfig, Boolean, ModuleConfig.ChannelConfig> setter;

    ModuleSetting(final Predicate<ModuleConfig.ChannelConfig> getter,
                  final BiFunction<ModuleConfig.ChannelConfig, Boolean, ModuleConfig.ChannelConfig> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    /** Reads this setting from {@code channelConfig}. */
    public boolean read(final ModuleConfig.ChannelConfig channelConfig) {
        return this.getter.test(channelConfig);
    }

    /** Returns {@code channelConfig} with this setting set to {@code value}. */
    public ModuleConfig.ChannelConfig apply(final ModuleConfig.ChannelConfig channelConfig, final boolean value) {
        return this.setter.apply(channelConfig, value);
    }

    /** The setting's byte for the wire — its ordinal. */
    public byte flag() {
        // Fits in a byte only while there are at most 128 entries.
        return (byte) this.ordinal();
    }

    /** The setting a wire {@link #flag} names, or {@code null} if it's out of range. */
    public static ModuleSetting byFlag(final byte flag) {
        // Negative and too-large bytes both give null, so callers must handle an unknown flag.
        final ModuleSetting[] all = values();
        // Example: flag 2 is LATCH, and flag 5 or -1 returns null.
        return flag >= 0 && flag < all.length ? all[flag] : null;
    }
}
