/*
 * Describes one input a module offers, either an analog Axis or a Button, each serialized through
 * one codec that stores the kind's lowercase name next to that record's fields. The two offers
 * methods decide which settings and numbers a channel shows. An axis hides the spring-back entries
 * when springBackOffered is false. A button shows only OUTPUT_MIN and OUTPUT_MAX and hides several
 * settings. Code builds channels through AxisBuilder and the static factories, and withId copies
 * one under a new id.
 */
package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * One channel a module offers.
 */
public sealed interface ControlChannel permits ControlChannel.Axis, ControlChannel.Button {

    /**
     * The switch covers every Kind, so adding a kind needs a matching MapCodec here before the
     * file compiles.
     */
    Codec<ControlChannel> CODEC = Kind.CODEC.dispatch(ControlChannel::kind, kind -> switch (kind) {
        case AXIS -> Axis.MAP_CODEC;
        case BUTTON -> Button.MAP_CODEC;
    });

    /** Stable and serialized. */
    String id();

    String displayNameKey();

    Kind kind();

    /** Whether this channel exposes the given setting. */
    default boolean offers(ModuleSetting setting) {
        // Example: an axis built with noSpringBack hides SPRING_BACK and LATCH but offers every
        // other setting; a button hides SPRING_BACK, SHOW_HUD, ANALOG_ACTIVE and INVERT_INPUT
        // whatever its fields.
        return switch (this) {
            case Axis axis -> switch (setting) {
                case SPRING_BACK, LATCH -> axis.springBackOffered;
                default -> true;
            };
            case Button ignored -> switch (setting) {
                case SPRING_BACK, SHOW_HUD, ANALOG_ACTIVE, INVERT_INPUT -> false;
                default -> true;
            };
        };
    }

    /**
     * An axis offers every number except SPRING_DELAY and SPRING_SPEED when spring-back is not
     * offered; a button offers exactly two numbers.
     */
    default boolean offers(ChannelNumber number) {
        return switch (this) {
            case Axis axis -> switch (number) {
                case SPRING_DELAY, SPRING_SPEED -> axis.springBackOffered;
                default -> true;
            };
            case Button ignored -> number == ChannelNumber.OUTPUT_MIN || number == ChannelNumber.OUTPUT_MAX;
        };
    }

    /** A copy carrying a different identity; eligibility flags are left untouched. */
    default ControlChannel withId(String newId) {
        // Passes every component in constructor order, so a component added to Axis or Button must
        // also be added here or the copy will not compile.
        return switch (this) {
            case Axis a -> new Axis(newId, a.displayNameKey, a.springBackOffered, a.springBackDefault,
                    a.latchDefault, a.horizontalHud, a.independentHud,
                    a.defaultAnalogSource, a.defaultPositiveKey, a.defaultNegativeKey);
            case Button b -> new Button(newId, b.displayNameKey, b.defaultKey);
        };
    }

    /** An empty request falls back to an axis's default analog source. Buttons have none. */
    static String resolveAnalogSource(ControlChannel channel, String requested) {
        // A non-empty request is returned unchanged for both kinds; an empty request on an axis
        // yields its default, which may itself be empty.
        return requested.isEmpty() && channel instanceof Axis axis ? axis.defaultAnalogSource() : requested;
    }

    enum Kind implements StringRepresentable {
        AXIS, BUTTON;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // Example: AXIS serializes as "axis", matching what Kind.CODEC reads back.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    record Axis(String id, String displayNameKey, boolean springBackOffered, boolean springBackDefault,
                boolean latchDefault, boolean horizontalHud, boolean independentHud,
                String defaultAnalogSource, String defaultPositiveKey, String defaultNegativeKey) implements ControlChannel {

        /**
         * Only id and display_name are required; the optional defaults equal AxisBuilder's
         * starting values, so a channel stored without them reads back like an unconfigured
         * builder result.
         */
        public static final MapCodec<Axis> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.fieldOf("id").forGetter(Axis::id),
                Codec.STRING.fieldOf("display_name").forGetter(Axis::displayNameKey),
                Codec.BOOL.optionalFieldOf("spring_back_offered", true).forGetter(Axis::springBackOffered),
                Codec.BOOL.optionalFieldOf("spring_back_default", true).forGetter(Axis::springBackDefault),
                Codec.BOOL.optionalFieldOf("latch_default", false).forGetter(Axis::latchDefault),
                Codec.BOOL.optionalFieldOf("horizontal_hud", false).forGetter(Axis::horizontalHud),
                Codec.BOOL.optionalFieldOf("independent_hud", false).forGetter(Axis::independentHud),
                Codec.STRING.optionalFieldOf("default_analog_source", "").forGetter(Axis::defaultAnalogSource),
                Codec.STRING.optionalFieldOf("default_positive_key", "").forGetter(Axis::defaultPositiveKey),
                Codec.STRING.optionalFieldOf("default_negative_key", "").forGetter(Axis::defaultNegativeKey)
        ).apply(instance, Axis::new));

        @Override
        public Kind kind() {
            return Kind.AXIS;
        }
    }

    record Button(String id, String displayNameKey, String defaultKey) implements ControlChannel {

        /**
         * default_key falls back to an empty string, the same value button(id, displayNameKey)
         * uses.
         */
        public static final MapCodec<Button> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.fieldOf("id").forGetter(Button::id),
                Codec.STRING.fieldOf("display_name").forGetter(Button::displayNameKey),
                Codec.STRING.optionalFieldOf("default_key", "").forGetter(Button::defaultKey)
        ).apply(instance, Button::new));

        @Override
        public Kind kind() {
            return Kind.BUTTON;
        }
    }

    /** Builds an axis channel; spring-back starts offered and on. */
    final class AxisBuilder {

        private final String id;
        private final String displayNameKey;
        private boolean springBackOffered = true;
        private boolean springBackDefault = true;
        private boolean latchDefault;
        private boolean horizontalHud;
        private boolean independentHud;
        private String defaultAnalogSource = "";
        private String defaultPositiveKey = "";
        private String defaultNegativeKey = "";

        /**
         * Private, so builders come only from the static axis factory.
         */
        private AxisBuilder(String id, String displayNameKey) {
            this.id = id;
            this.displayNameKey = displayNameKey;
        }

        public AxisBuilder defaultAnalog(String source) {
            this.defaultAnalogSource = source;
            return this;
        }

        public AxisBuilder keys(String positive, String negative) {
            this.defaultPositiveKey = positive;
            this.defaultNegativeKey = negative;
            return this;
        }

        /**
         * Offered and default are set independently; noSpringBack clears both, so spring-back is
         * not left on for an axis that does not offer it.
         */
        public AxisBuilder springBack(boolean offered, boolean defaultOn) {
            this.springBackOffered = offered;
            this.springBackDefault = defaultOn;
            return this;
        }

        public AxisBuilder noSpringBack() {
            return springBack(false, false);
        }

        public AxisBuilder latchDefault(boolean defaultOn) {
            this.latchDefault = defaultOn;
            return this;
        }

        /**
         * One-way flag: the builder has no call to turn it off again.
         */
        public AxisBuilder horizontalHud() {
            this.horizontalHud = true;
            return this;
        }

        public AxisBuilder independentHud() {
            this.independentHud = true;
            return this;
        }

        /**
         * Each call creates a new Axis from the current fields, so one builder can produce several
         * axes.
         */
        public Axis build() {
            return new Axis(id, displayNameKey, springBackOffered, springBackDefault, latchDefault,
                    horizontalHud, independentHud, defaultAnalogSource, defaultPositiveKey, defaultNegativeKey);
        }
    }

    static AxisBuilder axis(String id, String displayNameKey) {
        return new AxisBuilder(id, displayNameKey);
    }

    static Button button(String id, String displayNameKey) {
        return new Button(id, displayNameKey, "");
    }

    static Button button(String id, String displayNameKey, String defaultKey) {
        return new Button(id, displayNameKey, defaultKey);
    }
}
