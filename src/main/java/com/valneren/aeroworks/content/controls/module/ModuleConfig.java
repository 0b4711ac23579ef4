package com.valneren.aeroworks.content.controls.module;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;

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

/**
 * The complete persisted configuration of one module: one
 * {@link ChannelConfig} per schema channel (keyed by local channel id)
 * plus the orientation angle.
 *
 * @param channels    local channel id → config
 * @param orientation degrees, normalized to a non-negative multiple of
 *                    90 (0/90/180/270)
 * @see ModuleType
 */
public record ModuleConfig(Map<String, ChannelConfig> channels, int orientation) {

    /** Codec for saved data. */
    public static final Codec<ModuleConfig> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.unboundedMap(Codec.STRING, ChannelConfig.CODEC).fieldOf("channels")
                    .forGetter(ModuleConfig::channels),
            Codec.INT.optionalFieldOf("orientation", 0).forGetter(ModuleConfig::orientation)
    ).apply(inst, ModuleConfig::new));

    /** Network codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ModuleConfig> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ChannelConfig.STREAM_CODEC),
            ModuleConfig::channels,
            ByteBufCodecs.VAR_INT,
            ModuleConfig::orientation,
            ModuleConfig::new
    );

    public ModuleConfig {
        // The map is copied so a later change to the caller's map cannot alter this config.
        channels = Map.copyOf(channels);
        // floorMod keeps the value in 0..359 for negative input before snapping down to 0, 90, 180
        // or 270.
        orientation = Math.floorMod(orientation, 360) / 90 * 90;
    }

    /**
     * A fresh config seeded from the schema's channel defaults, at
     * orientation 0.
     *
     * @param type the schema
     * @return a default config
     */
    public static ModuleConfig defaultFor(ModuleType type) {
        // Only schema channels are seeded. Other ids can still enter through the codecs or
        // withChannel.
        Map<String, ChannelConfig> channels = new HashMap<>();
        for (ControlChannel ch : type.channels())
            channels.put(ch.id(), ChannelConfig.defaultFor(ch));
        return new ModuleConfig(channels, 0);
    }

    /**
     * A channel's config, or the schema default if absent (a partially
     * filled map never throws on a known channel).
     *
     * @param channel the channel
     * @return its config
     */
    public ChannelConfig channelOrDefault(ControlChannel channel) {
        // Absent ids fall back to a fresh default. The result is not stored back into the map.
        ChannelConfig c = channels.get(channel.id());
        return c != null ? c : ChannelConfig.defaultFor(channel);
    }

    /**
     * This config with one channel replaced.
     *
     * @param id     the channel id
     * @param config the new channel config
     * @return a new config
     */
    public ModuleConfig withChannel(String id, ChannelConfig config) {
        // A missing id is added rather than rejected.
        Map<String, ChannelConfig> next = new HashMap<>(channels);
        next.put(id, config);
        return new ModuleConfig(next, orientation);
    }

    /**
     * This config with a new orientation (normalized).
     *
     * @param degrees the angle
     * @return a new config
     */
    public ModuleConfig withOrientation(int degrees) {
        return new ModuleConfig(channels, degrees);
    }

    /**
     * @param id the channel id
     * @return the channel's config, or {@code null} if absent
     */
    public @Nullable ChannelConfig channel(String id) {
        return channels.get(id);
    }

    /**
     * Per-channel tuning parameters: resting band, sensitivity, the
     * displayed-strength floor/ceiling of the 0–15 output, spring
     * timing and keyboard step size.
     *
     * <p>The output endpoints define an affine map from raw strength
     * (0–15) to displayed strength: {@link #outputFor(int)} lerps
     * {@code raw} onto {@code [outputMin, outputMax]}, so an
     * <b>inverted</b> pair ({@code outputMin} > {@code outputMax})
     * reverses the channel's direction.
     *
     * @param deadzone     resting band — see {@link #DEADZONE_MAX}
     * @param sensitivity  sensitivity, percent — see
     *                     {@link #SENSITIVITY_MAX}
     * @param outputMin    displayed strength at raw 0 — see
     *                     {@link #POWER_MAX}
     * @param outputMax    displayed strength at raw 15 — see
     *                     {@link #POWER_MAX}
     * @param springDelayMs spring-back delay (ms) — see
     *                     {@link #SPRING_DELAY_MAX}
     * @param springSpeed  spring-back rate — see
     *                     {@link #SPRING_SPEED_MAX}
     * @param stepSize     keyboard step increment — see
     *                     {@link #STEP_SIZE_MAX}
     */
    public record ChannelTuning(int deadzone, int sensitivity, int outputMin, int outputMax,
                                int springDelayMs, int springSpeed, int stepSize) {

        /** Largest resting band. */
        public static final int DEADZONE_MAX = 20;
        /** Smallest/largest sensitivity percent. */
        public static final int SENSITIVITY_MIN = 10;
        public static final int SENSITIVITY_MAX = 400;
        /** Highest displayed strength of the 0–15 range. */
        public static final int POWER_MAX = 15;
        /** Spring-back delay cap, ms. */
        public static final int SPRING_DELAY_MAX = 5000;
        /** Spring-back rate range. */
        public static final int SPRING_SPEED_MIN = 25;
        public static final int SPRING_SPEED_MAX = 2000;
        /** Keyboard step increment range. */
        public static final int STEP_SIZE_MIN = 1;
        public static final int STEP_SIZE_MAX = 15;

        /** The defaults: no deadzone, sensitivity 100, full output range, 300 ms spring delay,
         * spring speed 100, one-step keys. */
        public static final ChannelTuning DEFAULT = new ChannelTuning(0, 100, 0, POWER_MAX, 300, 100,
                STEP_SIZE_MIN);

        public static final Codec<ChannelTuning> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.optionalFieldOf("deadzone", DEFAULT.deadzone)
                        .forGetter(ChannelTuning::deadzone),
                Codec.INT.optionalFieldOf("sensitivity", DEFAULT.sensitivity)
                        .forGetter(ChannelTuning::sensitivity),
                Codec.INT.optionalFieldOf("output_min", DEFAULT.outputMin)
                        .forGetter(ChannelTuning::outputMin),
                Codec.INT.optionalFieldOf("output_max", DEFAULT.outputMax)
                        .forGetter(ChannelTuning::outputMax),
                Codec.INT.optionalFieldOf("spring_delay_ms", DEFAULT.springDelayMs)
                        .forGetter(ChannelTuning::springDelayMs),
                Codec.INT.optionalFieldOf("spring_speed", DEFAULT.springSpeed)
                        .forGetter(ChannelTuning::springSpeed),
                Codec.INT.optionalFieldOf("step_size", DEFAULT.stepSize)
                        .forGetter(ChannelTuning::stepSize)
        ).apply(inst, ChannelTuning::new));

        /**
         * The write order must match the read order field for field. Adding a field changes the
         * wire format on both sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChannelTuning> STREAM_CODEC = StreamCodec.of(
                (buf, t) -> {
                    buf.writeVarInt(t.deadzone);
                    buf.writeVarInt(t.sensitivity);
                    buf.writeVarInt(t.outputMin);
                    buf.writeVarInt(t.outputMax);
                    buf.writeVarInt(t.springDelayMs);
                    buf.writeVarInt(t.springSpeed);
                    buf.writeVarInt(t.stepSize);
                },
                buf -> {
                    int deadzone = buf.readVarInt();
                    int sensitivity = buf.readVarInt();
                    int outputMin = buf.readVarInt();
                    int outputMax = buf.readVarInt();
                    int springDelayMs = buf.readVarInt();
                    int springSpeed = buf.readVarInt();
                    int stepSize = buf.readVarInt();
                    return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax,
                            springDelayMs, springSpeed, stepSize);
                }
        );

        /**
         * Every field is clamped on construction, so both the codecs and the withers always yield
         * in-range values, including from malformed saved or network data.
         */
        public ChannelTuning {
            deadzone = Math.clamp(deadzone, 0, DEADZONE_MAX);
            sensitivity = Math.clamp(sensitivity, SENSITIVITY_MIN, SENSITIVITY_MAX);
            outputMin = Math.clamp(outputMin, 0, POWER_MAX);
            outputMax = Math.clamp(outputMax, 0, POWER_MAX);
            springDelayMs = Math.clamp(springDelayMs, 0, SPRING_DELAY_MAX);
            springSpeed = Math.clamp(springSpeed, SPRING_SPEED_MIN, SPRING_SPEED_MAX);
            stepSize = Math.clamp(stepSize, STEP_SIZE_MIN, STEP_SIZE_MAX);
        }

        /** Raw → displayed strength: lerp onto [outputMin, outputMax]. */
        public int outputFor(int raw) {
            // Rounding means neighbouring raw values can share one output when the range is
            // narrower than 15. For example, with outputMin 0 and outputMax 5, raw 0 and raw 1
            // both map to 0.
            return outputMin + Math.round(raw * (outputMax - outputMin) / (float) POWER_MAX);
        }

        /**
         * One keyboard-step notch from a given raw magnitude (increase
         * when {@code increase}, decrease otherwise), evaluated at the
         * <b>displayed</b> level. With the endpoints inverted, the
         * notch reverses like everything else.
         *
         * @param raw      current raw magnitude
         * @param increase the direction
         * @return the new raw magnitude
         */
        public int stepMagnitude(int raw, boolean increase) {
            // The stepping runs in displayed space. For example, with outputMin 0, outputMax 15
            // and stepSize 3, raw 4 displays 4, the target is 7, and smallestRawFor returns raw 7.
            int notch = increase ? stepSize : -stepSize;
            // dir is -1 for an inverted pair, so negating both sides turns the clamp bounds and
            // the comparison in smallestRawFor into an ascending range.
            int dir = Integer.signum(outputMax - outputMin);
            int currentOut = dir * outputFor(raw);
            // With equal endpoints every raw shows the same output, so the target equals the
            // current value and the pinned branch below runs.
            int targetOut = dir == 0 ? currentOut
                    : Math.clamp(currentOut + notch, dir * outputMin, dir * outputMax);
            // This also covers a clamp at an endpoint, such as displayed 15 with notch +3. In that
            // case the raw value still moves so the magnitude can leave the pinned band.
            if (targetOut == currentOut)
                // pinned: step the raw magnitude directly
                return Math.clamp(raw + notch, 0, POWER_MAX);
            return smallestRawFor(targetOut, dir);
        }

        /**
         * A signed keyboard-step value stepped {@code steps} notches
         * toward {@code direction} (+1 / -1), each through
         * {@link #stepMagnitude} on its own magnitude.
         *
         * @param current   current signed value
         * @param direction the step direction
         * @param steps     notch count
         * @return the new signed value
         */
        public int stepValue(int current, int direction, int steps) {
            int next = current;
            for (int i = 0; i < steps; i++) {
                // a value at rest moves toward the requested direction
                boolean increase = next == 0 || Integer.signum(next) == direction;
                int sign = increase ? direction : -direction;
                // When the magnitude reaches 0 on a decrease, the next iteration treats the value
                // as at rest and grows it in direction. With enough steps the value can cross
                // zero.
                next = sign * stepMagnitude(Math.abs(next), increase);
            }
            return next;
        }

        /**
         * Inverse of {@link #outputFor} in the given direction: the
         * smallest raw whose output reaches {@code target}.
         */
        private int smallestRawFor(int target, int dir) {
            // This is a linear scan over raw 0..14. If no raw reaches target, it falls back to
            // POWER_MAX.
            for (int raw = 0; raw < POWER_MAX; raw++)
                if (dir * outputFor(raw) >= target) return raw;
            return POWER_MAX;
        }

        public ChannelTuning withDeadzone(int deadzone) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withSensitivity(int sensitivity) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withOutputMin(int outputMin) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withOutputMax(int outputMax) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withSpringDelayMs(int springDelayMs) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withSpringSpeed(int springSpeed) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }

        public ChannelTuning withStepSize(int stepSize) {
            return new ChannelTuning(deadzone, sensitivity, outputMin, outputMax, springDelayMs, springSpeed, stepSize);
        }
    }

    /**
     * One channel's settings: key binds for the {@code +} and
     * {@code −} directions, behaviour flags, travel, tuning and
     * frequency items.
     *
     * @param positiveKey    key bound to the {@code +} direction
     *                       ({@code ""} = unbound)
     * @param negativeKey    key bound to the {@code −} direction
     *                       ({@code ""} = unbound)
     * @param springBack     spring back to zero on release
     * @param analogActive   keyboard feeds the analog mapping
     * @param analogSource   the analog input source. Empty = author
     *                       default
     *                       ({@link ControlChannel#resolveAnalogSource})
     * @param showHud        show the channel on the screen overlay
     * @param latch          key toggles instead of holding
     * @param invertInput    input inverted on this channel
     * @param travel         physical-input travel range
     * @param tuning         deadzone/sensitivity/displayed range
     * @param frequencyItems four item slots ({@code +} slots 0–1,
     *                       {@code −} slots 2–3)
     */
    public record ChannelConfig(
            String positiveKey, String negativeKey, boolean springBack,
            boolean analogActive, String analogSource,
            boolean showHud, boolean latch, boolean invertInput,
            ChannelTravel travel, ChannelTuning tuning,
            List<ItemStack> frequencyItems
    ) {
        /** Frequency slots: four, + direction first. */
        public static final int FREQUENCY_SLOTS = 4;
        public static final int POSITIVE_SLOT_1 = 0;
        public static final int NEGATIVE_SLOT_1 = 2;

        public static final Codec<ChannelConfig> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.optionalFieldOf("positive_key", "").forGetter(ChannelConfig::positiveKey),
                Codec.STRING.optionalFieldOf("negative_key", "").forGetter(ChannelConfig::negativeKey),
                Codec.BOOL.optionalFieldOf("spring_back", false).forGetter(ChannelConfig::springBack),
                Codec.BOOL.optionalFieldOf("analog_active", false).forGetter(ChannelConfig::analogActive),
                Codec.STRING.optionalFieldOf("analog_source", "").forGetter(ChannelConfig::analogSource),
                Codec.BOOL.optionalFieldOf("show_hud", true).forGetter(ChannelConfig::showHud),
                Codec.BOOL.optionalFieldOf("latch", false).forGetter(ChannelConfig::latch),
                Codec.BOOL.optionalFieldOf("invert_input", false).forGetter(ChannelConfig::invertInput),
                ChannelTravel.CODEC.optionalFieldOf("travel", ChannelTravel.FULL)
                        .forGetter(ChannelConfig::travel),
                ChannelTuning.CODEC.optionalFieldOf("tuning", ChannelTuning.DEFAULT)
                        .forGetter(ChannelConfig::tuning),
                ItemStack.OPTIONAL_CODEC.listOf()
                        .optionalFieldOf("frequency_items", List.of())
                        .forGetter(ChannelConfig::frequencyItems)
        ).apply(inst, ChannelConfig::new));

        /**
         * The fields are written and read in the same fixed order. Travel goes as a byte ordinal,
         * so reordering the ChannelTravel constants changes the meaning of sent values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChannelConfig> STREAM_CODEC = StreamCodec.of(
                (buf, cfg) -> {
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.positiveKey);
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.negativeKey);
                    buf.writeBoolean(cfg.springBack);
                    buf.writeBoolean(cfg.analogActive);
                    ByteBufCodecs.STRING_UTF8.encode(buf, cfg.analogSource);
                    buf.writeBoolean(cfg.showHud);
                    buf.writeBoolean(cfg.latch);
                    buf.writeBoolean(cfg.invertInput);
                    buf.writeByte(cfg.travel.ordinal());
                    ChannelTuning.STREAM_CODEC.encode(buf, cfg.tuning);
                    ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, cfg.frequencyItems);
                },
                buf -> {
                    String positiveKey = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String negativeKey = ByteBufCodecs.STRING_UTF8.decode(buf);
                    boolean springBack = buf.readBoolean();
                    boolean analogActive = buf.readBoolean();
                    String analogSource = ByteBufCodecs.STRING_UTF8.decode(buf);
                    boolean showHud = buf.readBoolean();
                    boolean latch = buf.readBoolean();
                    boolean invertInput = buf.readBoolean();
                    ChannelTravel travel = ChannelTravel.byIndex(buf.readByte());
                    ChannelTuning tuning = ChannelTuning.STREAM_CODEC.decode(buf);
                    List<ItemStack> frequencyItems =
                            ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf);
                    return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                            analogSource, showHud, latch, invertInput, travel, tuning,
                            frequencyItems);
                }
        );

        /**
         * frequencyItems must be non-null here because size() is called on it.
         */
        public ChannelConfig {
            // always exactly FREQUENCY_SLOTS copied stacks: short lists
            // are padded with EMPTY, extra entries are dropped
            List<ItemStack> padded = new ArrayList<>(FREQUENCY_SLOTS);
            for (int i = 0; i < FREQUENCY_SLOTS; i++)
                padded.add(i < frequencyItems.size() ? frequencyItems.get(i).copy()
                        : ItemStack.EMPTY);
            frequencyItems = List.copyOf(padded);
        }

        public ChannelConfig withPositiveKey(String positiveKey) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withNegativeKey(String negativeKey) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withSpringBack(boolean springBack) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withAnalogActive(boolean analogActive) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withAnalogSource(String analogSource) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withShowHud(boolean showHud) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withLatch(boolean latch) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withInvertInput(boolean invertInput) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withTravel(ChannelTravel travel) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        public ChannelConfig withTuning(ChannelTuning tuning) {
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, frequencyItems);
        }

        /**
         * The {@code index}-th of this config's
         * {@value #FREQUENCY_SLOTS} slots with {@code stack} filled —
         * + direction first (see the constants), mirrored for −.
         *
         * @param index slot, 0 to {@value #FREQUENCY_SLOTS} − 1
         * @param stack the item
         * @return a new config
         */
        public ChannelConfig withFrequencyItem(int index, ItemStack stack) {
            List<ItemStack> next = new ArrayList<>(frequencyItems);
            // The index must be 0..3, or set throws IndexOutOfBoundsException. The constructor
            // copies the stack into the new config.
            next.set(index, stack);
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive,
                    analogSource, showHud, latch, invertInput, travel, tuning, next);
        }

        /** This config with its frequency slots emptied. */
        public ChannelConfig withoutFrequencies() {
            // An empty list is padded back to four EMPTY slots by the constructor.
            return new ChannelConfig(positiveKey, negativeKey, springBack, analogActive, analogSource, showHud,
                    latch, invertInput, travel, tuning, List.of());
        }

        /**
         * The schema-seeded config for a channel: the channel's
         * {@linkplain ControlChannel author defaults}, HUD on, full
         * travel, default tuning, no frequency items.
         *
         * @param channel the channel
         * @return its default config
         */
        public static ChannelConfig defaultFor(ControlChannel channel) {
            return switch (channel) {
                case ControlChannel.Axis a -> new ChannelConfig(
                        a.defaultPositiveKey(), a.defaultNegativeKey(), a.springBackDefault(),
                        !a.defaultAnalogSource().isEmpty(), a.defaultAnalogSource(),
                        true, a.latchDefault(), false, ChannelTravel.FULL, ChannelTuning.DEFAULT,
                        List.of());
                case ControlChannel.Button b -> new ChannelConfig(
                        b.defaultKey(), "", false, false,
                        "", true, false, false, ChannelTravel.FULL, ChannelTuning.DEFAULT,
                        List.of());
            };
        }

        /**
         * equals is overridden because ItemStack has no value equality, so the default record
         * equals would compare stack identity.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ChannelConfig c
                    && positiveKey.equals(c.positiveKey)
                    && negativeKey.equals(c.negativeKey)
                    && springBack == c.springBack
                    && analogActive == c.analogActive
                    && analogSource.equals(c.analogSource)
                    && showHud == c.showHud
                    && latch == c.latch
                    && invertInput == c.invertInput
                    && travel == c.travel
                    && tuning.equals(c.tuning)
                    // stack-aware match; slots may hold empties
                    && ItemStack.listMatches(frequencyItems, c.frequencyItems);
        }

        @Override
        public int hashCode() {
            // This must stay consistent with equals, so the stack list is hashed with the
            // stack-aware helper rather than with List.hashCode.
            return Objects.hash(positiveKey, negativeKey, springBack, analogActive, analogSource,
                            showHud, latch, invertInput, travel, tuning) * 31
                    + ItemStack.hashStackList(frequencyItems);
        }
    }
}
