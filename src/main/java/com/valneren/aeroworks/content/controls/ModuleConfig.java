/*
 * Holds the control settings for one placed module as an immutable record keyed by channel id. A
 * nested record holds each channel's keys, flags, travel, tuning and frequency items, and another
 * holds the numeric input shaping. Each level has a Codec for saved data and a StreamCodec for
 * network buffers. Both decode paths go through the compact constructors, so map copying, slot
 * padding and clamping apply to every instance. Changes are made by with-style methods that return
 * new instances, and absent channels fall back to defaults built from the channel definitions.
 */
package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Player-defined control config for one placed module. */
public record ModuleConfig(Map<String, ChannelConfig> channels) {

    /**
     * Saved form is a single "channels" object mapping id strings to channel configs; unlike the
     * channel fields, it is required, not optional.
     */
    public static final Codec<ModuleConfig> CODEC = RecordCodecBuilder.create(instance -> instance
        .group(
            Codec.unboundedMap(Codec.STRING, ChannelConfig.CODEC)
                .fieldOf("channels").forGetter(ModuleConfig::channels))
        .apply(instance, ModuleConfig::new));

    /**
     * Decodes into a HashMap, which the compact constructor then replaces with an immutable copy.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ModuleConfig> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ChannelConfig.STREAM_CODEC),
            ModuleConfig::channels,
            ModuleConfig::new);

    public ModuleConfig {
        // Map.copyOf yields an unmodifiable map and throws NullPointerException on a null map, key
        // or value, so callers can never mutate a config's channels in place.
        channels = Map.copyOf(channels);
    }

    /**
     * Builds one entry per channel the type declares, each from ChannelConfig.defaultFor; if two
     * channels shared an id, the later one would overwrite the earlier.
     */
    public static ModuleConfig defaultFor(ModuleType type) {
        Map<String, ChannelConfig> channels = new HashMap<>();
        for (ControlChannel channel : type.channels()) {
            channels.put(channel.id(), ChannelConfig.defaultFor(channel));
        }
        return new ModuleConfig(channels);
    }

    public ChannelConfig channelOrDefault(ControlChannel channel) {
        // Lookup is by the channel's id string, so a stored entry applies to any channel with that
        // id.
        ChannelConfig config = channels.get(channel.id());
        // The fallback is built fresh on each call and is not stored, so the config itself stays
        // unchanged.
        return config != null ? config : ChannelConfig.defaultFor(channel);
    }

    public ModuleConfig withChannel(String id, ChannelConfig config) {
        // Copying into a mutable map keeps this instance untouched; put adds a new id or replaces
        // an existing one.
        Map<String, ChannelConfig> next = new HashMap<>(channels);
        next.put(id, config);
        return new ModuleConfig(next);
    }

    /**
     * Unlike channelOrDefault, returns null when the id has no entry.
     */
    public @Nullable ChannelConfig channel(String id) {
        return channels.get(id);
    }

    /**
     * One channel's user config.
     *
     * @param positiveKey the positive-move key name, or blank for none
     * @param negativeKey the negative-move key name
     * @param springBack whether the axis returns to neutral on release
     * @param analogActive whether an analog source drives this axis
     * @param analogSource the analog source id driving it, or blank
     * @param showHud whether this control shows on the HUD
     * @param latch whether a held press toggles on/off instead of
     *     dropping when released
     * @param invertInput whether the held key's raw state is inverted
     * @param travel the travel setting for this channel
     * @param tuning this channel's input response shaping
     * @param frequencyItems the per-slot frequency items, always
     *     length {@link #FREQUENCY_SLOTS}; empty stack = unassigned. Immutable.
     */
    public record ChannelConfig(
        String positiveKey,
        String negativeKey,
        boolean springBack,
        boolean analogActive,
        String analogSource,
        boolean showHud,
        boolean latch,
        boolean invertInput,
        ChannelTravel travel,
        ChannelTuning tuning,
        List<ItemStack> frequencyItems) {

        /** Frequency slots per channel. */
        public static final int FREQUENCY_SLOTS = 4;

        /** The first positive-move slot. */
        public static final int POSITIVE_SLOT_1 = 0;

        /** The first negative-move slot. */
        public static final int NEGATIVE_SLOT_1 = 2;

        /**
         * Every field is optional with a default, so saved data missing a field still decodes;
         * show_hud is the only boolean defaulting to true. Missing frequency_items becomes four
         * empty slots through the constructor.
         */
        public static final Codec<ChannelConfig> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                Codec.STRING.optionalFieldOf("positive_key", "")
                    .forGetter(ChannelConfig::positiveKey),
                Codec.STRING.optionalFieldOf("negative_key", "")
                    .forGetter(ChannelConfig::negativeKey),
                Codec.BOOL.optionalFieldOf("spring_back", false)
                    .forGetter(ChannelConfig::springBack),
                Codec.BOOL.optionalFieldOf("analog_active", false)
                    .forGetter(ChannelConfig::analogActive),
                Codec.STRING.optionalFieldOf("analog_source", "")
                    .forGetter(ChannelConfig::analogSource),
                Codec.BOOL.optionalFieldOf("show_hud", true)
                    .forGetter(ChannelConfig::showHud),
                Codec.BOOL.optionalFieldOf("latch", false)
                    .forGetter(ChannelConfig::latch),
                Codec.BOOL.optionalFieldOf("invert_input", false)
                    .forGetter(ChannelConfig::invertInput),
                ChannelTravel.CODEC.optionalFieldOf("travel", ChannelTravel.FULL)
                    .forGetter(ChannelConfig::travel),
                ChannelTuning.CODEC.optionalFieldOf("tuning", ChannelTuning.DEFAULT)
                    .forGetter(ChannelConfig::tuning),
                ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("frequency_items", List.of())
                    .forGetter(ChannelConfig::frequencyItems))
            .apply(instance, ChannelConfig::new));

        /** Buffer order mirrors {@link #CODEC} field order. */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChannelConfig> STREAM_CODEC =
            StreamCodec.of(
                (buf, cfg) -> {
                    // Writer and reader must stay in the same order, since the buffer carries no
                    // field names; swapping two lines on one side misreads every later field.
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.positiveKey);
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.negativeKey);
                    buf.writeBoolean(cfg.springBack);
                    buf.writeBoolean(cfg.analogActive);
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.analogSource);
                    buf.writeBoolean(cfg.showHud);
                    buf.writeBoolean(cfg.latch);
                    buf.writeBoolean(cfg.invertInput);
                    // Travel goes over the wire as a single byte holding its enum ordinal, read
                    // back by ChannelTravel.byIndex, so reordering the ChannelTravel constants
                    // changes what old bytes mean.
                    buf.writeByte(cfg.travel.ordinal());
                    ChannelTuning.STREAM_CODEC.encode(buf, cfg.tuning);
                    // The optional-list codec carries empty stacks, so blank slots keep their
                    // positions across the network.
                    ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, cfg.frequencyItems);
                },
                buf -> new ChannelConfig(
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    ChannelTravel.byIndex(buf.readByte()),
                    ChannelTuning.STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf)));

        /**
         * Runs for the codecs, the with methods and defaultFor alike, so the slot list invariant
         * holds for every instance.
         */
        public ChannelConfig {
            // Pad/trim to exactly the slot count at every construction, including CODEC.
            List<ItemStack> padded = new ArrayList<>(FREQUENCY_SLOTS);
            for (int i = 0; i < FREQUENCY_SLOTS; i++) {
                // Shorter input is padded with ItemStack.EMPTY and longer input is cut: two stacks
                // give [a, b, EMPTY, EMPTY], six stacks keep only the first four.
                padded.add(i < frequencyItems.size() ? frequencyItems.get(i) : ItemStack.EMPTY);
            }
            // The result is unmodifiable and, being List.copyOf, rejects null elements.
            frequencyItems = List.copyOf(padded);
        }

        /**
         * Each with method copies every other field into a new record, which then runs through the
         * compact constructor again.
         */
        public ChannelConfig withPositiveKey(String key) {
            return new ChannelConfig(key, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withNegativeKey(String key) {
            return new ChannelConfig(positiveKey, key, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withSpringBack(boolean value) {
            return new ChannelConfig(positiveKey, negativeKey, value, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withAnalogActive(boolean value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, value,
                analogSource, showHud, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withAnalogSource(String source) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                source, showHud, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withShowHud(boolean value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, value, latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withLatch(boolean value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, value, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withInvertInput(boolean value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, value, travel, tuning, frequencyItems);
        }

        public ChannelConfig withTravel(ChannelTravel value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, value, tuning, frequencyItems);
        }

        public ChannelConfig withTuning(ChannelTuning value) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, value, frequencyItems);
        }

        /**
         * The slot must be 0 to 3 or ArrayList.set throws IndexOutOfBoundsException;
         * POSITIVE_SLOT_1 and NEGATIVE_SLOT_1 name slots 0 and 2.
         */
        public ChannelConfig withFrequencyItem(int slot, ItemStack stack) {
            List<ItemStack> next = new ArrayList<>(frequencyItems);
            // Works on a mutable copy because frequencyItems itself is unmodifiable.
            next.set(slot, stack);
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning, next);
        }

        /** A copy with all frequency slots blank. */
        public ChannelConfig withoutFrequencies() {
            // Passing an empty list relies on the constructor padding it to four empty stacks.
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning, List.of());
        }

        public static ChannelConfig defaultFor(ControlChannel channel) {
            // A pattern switch with no default branch must cover every ControlChannel subtype to
            // compile, so a new subtype needs a case here.
            return switch (channel) {
                // An axis starts analog-driven exactly when it names a default analog source; for
                // example, an empty source gives analogActive false and a blank analogSource.
                case ControlChannel.Axis axis -> new ChannelConfig(
                    axis.defaultPositiveKey(),
                    axis.defaultNegativeKey(),
                    axis.springBackDefault(),
                    !axis.defaultAnalogSource().isEmpty(),
                    axis.defaultAnalogSource(),
                    true,
                    axis.latchDefault(),
                    false,
                    ChannelTravel.FULL,
                    ChannelTuning.DEFAULT,
                    List.of());
                // A button has a single key, so the negative key and analog source stay blank and
                // spring back, latch and inversion start off.
                case ControlChannel.Button button -> new ChannelConfig(
                    button.defaultKey(), "", false, false, "", true, false, false,
                    ChannelTravel.FULL, ChannelTuning.DEFAULT, List.of());
            };
        }

        /**
         * Overridden so frequency stacks are compared with ItemStack.listMatches rather than
         * through the list's own equals; every other field is compared by value.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof ChannelConfig other
                && positiveKey.equals(other.positiveKey)
                && negativeKey.equals(other.negativeKey)
                && springBack == other.springBack
                && analogActive == other.analogActive
                && analogSource.equals(other.analogSource)
                && showHud == other.showHud
                && latch == other.latch
                && invertInput == other.invertInput
                && travel == other.travel
                && tuning.equals(other.tuning)
                && ItemStack.listMatches(frequencyItems, other.frequencyItems);
        }

        @Override
        public int hashCode() {
            // The stacks are hashed with ItemStack.hashStackList, matching the stack comparison in
            // equals, so configs that are equal also share a hash code.
            return Objects.hash(positiveKey, negativeKey, springBack, analogActive,
                analogSource, showHud, latch, invertInput, travel, tuning)
                * 31 + ItemStack.hashStackList(frequencyItems);
        }
    }

    /**
     * Per-channel input response shaping:
     *
     * <ul>
     *   <li>{@link #deadzone} — clamped to 0–{@link #DEADZONE_MAX}
     *   <li>{@link #sensitivity} — in hundredths; {@code 100} = 1:1
     *   <li>{@link #outputMin}/{@link #outputMax} — output window (0–15).
     *       Default 0 and 15.
     * </ul>
     */
    public record ChannelTuning(int deadzone, int sensitivity, int outputMin, int outputMax) {

        /** Deadzone ceiling. */
        public static final int DEADZONE_MAX = 20;
        /** Sensitivity bounds, in hundredths. */
        public static final int SENSITIVITY_MIN = 10;
        /**
         * With 100 meaning 1:1, the allowed range runs from a tenth to four times the input.
         */
        public static final int SENSITIVITY_MAX = 400;
        /** Output ceiling. */
        public static final int POWER_MAX = 15;

        /**
         * Passes through the constructor unchanged: no deadzone, 1:1 sensitivity and the full 0 to
         * 15 window.
         */
        public static final ChannelTuning DEFAULT = new ChannelTuning(0, 100, 0, 15);

        /**
         * Missing fields take the DEFAULT values, and out-of-range saved numbers are clamped on
         * decode, not rejected.
         */
        public static final Codec<ChannelTuning> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                Codec.INT.optionalFieldOf("deadzone", DEFAULT.deadzone)
                    .forGetter(ChannelTuning::deadzone),
                Codec.INT.optionalFieldOf("sensitivity", DEFAULT.sensitivity)
                    .forGetter(ChannelTuning::sensitivity),
                Codec.INT.optionalFieldOf("output_min", DEFAULT.outputMin)
                    .forGetter(ChannelTuning::outputMin),
                Codec.INT.optionalFieldOf("output_max", DEFAULT.outputMax)
                    .forGetter(ChannelTuning::outputMax))
            .apply(instance, ChannelTuning::new));

        /**
         * Four VarInts in field order; the decoded values go through the same clamping as saved
         * data.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChannelTuning> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                ChannelTuning::deadzone,
                ByteBufCodecs.VAR_INT,
                ChannelTuning::sensitivity,
                ByteBufCodecs.VAR_INT,
                ChannelTuning::outputMin,
                ByteBufCodecs.VAR_INT,
                ChannelTuning::outputMax,
                ChannelTuning::new);

        public ChannelTuning {
            // Each value is clamped on its own, for example deadzone 35 becomes 20, sensitivity 5
            // becomes 10 and an outputMin of -3 becomes 0.
            deadzone = Math.clamp(deadzone, 0, DEADZONE_MAX);
            sensitivity = Math.clamp(sensitivity, SENSITIVITY_MIN, SENSITIVITY_MAX);
            outputMin = Math.clamp(outputMin, 0, POWER_MAX);
            outputMax = Math.clamp(outputMax, 0, POWER_MAX);
        }

        /** The output for a strength — linear across the output window. */
        public int outputFor(int strength) {
            // The product strength * (outputMax - outputMin) is taken in int before the float
            // division. For example, strength 7 with window 3 to 11 gives 56 / 15 = 3.73, rounded
            // to 4, for an output of 7. Strength 15 reaches outputMax, and strength is not clamped
            // here.
            return outputMin + Math.round(strength * (outputMax - outputMin) / (float) POWER_MAX);
        }

        /**
         * Goes through the constructor, so an out-of-range value is clamped rather than stored.
         */
        public ChannelTuning withDeadzone(int value) {
            return new ChannelTuning(value, sensitivity, outputMin, outputMax);
        }

        public ChannelTuning withSensitivity(int value) {
            return new ChannelTuning(deadzone, value, outputMin, outputMax);
        }

        public ChannelTuning withOutputMin(int value) {
            return new ChannelTuning(deadzone, sensitivity, value, outputMax);
        }

        /**
         * Each bound is clamped to 0 to 15 independently of the other.
         */
        public ChannelTuning withOutputMax(int value) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, value);
        }
    }
}
