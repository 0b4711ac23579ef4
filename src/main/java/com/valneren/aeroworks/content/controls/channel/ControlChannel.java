/*
 * ControlChannel describes one input as one of two immutable records, Axis or Button, and its
 * default methods decide, by pattern-matching on the record type, which settings and tuning
 * numbers that input exposes. Axes are assembled through AxisBuilder, while buttons come straight
 * from the two factory methods, the shorter one giving an empty default key. withId rebuilds the
 * record with every component but the id, so a component added to either record must also be
 * passed on there and, for axes, in build().
 */
package com.valneren.aeroworks.content.controls.channel;

import com.valneren.aeroworks.content.controls.module.ModuleSetting;

/**
 * Definition of a CHANNEL: one named input, either an {@link Axis} or a {@link Button}.
 *
 * Which settings and tuning numbers a channel offers depends on its kind: a button only offers
 * the output range, and an axis offers the spring-back settings only when spring-back is offered.
 */
public sealed interface ControlChannel permits ControlChannel.Axis, ControlChannel.Button {
    String id();

    String displayNameKey();

    Kind kind();

    /** Whether this channel offers the given setting. */
    default boolean offers(final ModuleSetting setting) {
        return switch (this) {
            case Axis axis -> switch (setting) {
                // LATCH follows springBackOffered as well, so an axis without spring-back offers
                // neither SPRING_BACK nor LATCH; every other setting is offered to every axis.
                case SPRING_BACK, LATCH -> axis.springBackOffered();
                default -> true;
            };
            case Button ignored -> switch (setting) {
                // Only these four settings are refused; LATCH and every other setting fall through
                // to true, so a button still offers LATCH.
                case SPRING_BACK, SHOW_HUD, ANALOG_ACTIVE, INVERT_INPUT -> false;
                default -> true;
            };
        };
    }

    /** Whether this channel offers the given tuning number. */
    default boolean offers(final ChannelNumber number) {
        return switch (this) {
            case Axis axis -> switch (number) {
                case SPRING_DELAY, SPRING_SPEED -> axis.springBackOffered();
                default -> true;
            };
            // A button offers just the output range; DEADZONE, SENSITIVITY, SPRING_DELAY,
            // SPRING_SPEED and STEP_SIZE all give false.
            case Button ignored -> number == ChannelNumber.OUTPUT_MIN || number == ChannelNumber.OUTPUT_MAX;
        };
    }

    /** A copy of this channel under a new id. */
    default ControlChannel withId(final String newId) {
        return switch (this) {
            case Axis axis -> new Axis(newId, axis.displayNameKey(), axis.springBackOffered(), axis.springBackDefault(),
                    axis.latchDefault(), axis.horizontalHud(), axis.independentHud(), axis.defaultAnalogSource(),
                    axis.defaultPositiveKey(), axis.defaultNegativeKey());
            case Button button -> new Button(newId, button.displayNameKey(), button.defaultKey());
        };
    }

    /** The requested analog source, or an axis's default one when none is requested. */
    static String resolveAnalogSource(final ControlChannel channel, final String requested) {
        // An empty request on an axis yields its defaultAnalogSource, which may itself be empty; a
        // button gets the empty request back unchanged, and any non-empty request is returned as
        // given for both kinds.
        return requested.isEmpty() && channel instanceof Axis axis ? axis.defaultAnalogSource() : requested;
    }

    static AxisBuilder axis(final String id, final String displayNameKey) {
        return new AxisBuilder(id, displayNameKey);
    }

    static Button button(final String id, final String displayNameKey) {
        return new Button(id, displayNameKey, "");
    }

    static Button button(final String id, final String displayNameKey, final String defaultKey) {
        return new Button(id, displayNameKey, defaultKey);
    }

    final class AxisBuilder {
        private final String id;
        private final String displayNameKey;
        /**
         * Spring-back starts offered and on, latch and both HUD flags start off, and the analog
         * source and keys start empty until the matching builder call sets them.
         */
        private boolean springBackOffered = true;
        private boolean springBackDefault = true;
        private boolean latchDefault;
        private boolean horizontalHud;
        private boolean independentHud;
        private String defaultAnalogSource = "";
        private String defaultPositiveKey = "";
        private String defaultNegativeKey = "";

        private AxisBuilder(final String id, final String displayNameKey) {
            this.id = id;
            this.displayNameKey = displayNameKey;
        }

        public AxisBuilder defaultAnalog(final String source) {
            this.defaultAnalogSource = source;
            return this;
        }

        public AxisBuilder keys(final String positive, final String negative) {
            this.defaultPositiveKey = positive;
            this.defaultNegativeKey = negative;
            return this;
        }

        /**
         * defaultOn is stored even when offered is false; offers() then hides SPRING_BACK, LATCH,
         * SPRING_DELAY and SPRING_SPEED, so the stored default is not exposed as a setting.
         */
        public AxisBuilder springBack(final boolean offered, final boolean defaultOn) {
            this.springBackOffered = offered;
            this.springBackDefault = defaultOn;
            return this;
        }

        public AxisBuilder latchDefault(final boolean defaultOn) {
            this.latchDefault = defaultOn;
            return this;
        }

        /**
         * This flag and independentHud can only be switched on; the builder has no call that
         * clears them again.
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
         * The builder is not reset, so calling build twice gives two equal Axis records, and
         * setter calls made in between affect only the later one.
         */
        public Axis build() {
            return new Axis(this.id, this.displayNameKey, this.springBackOffered, this.springBackDefault, this.latchDefault,
                    this.horizontalHud, this.independentHud, this.defaultAnalogSource, this.defaultPositiveKey,
                    this.defaultNegativeKey);
        }
    }

    /**
     * kind() reports the same split as the sealed record types; offers and withId switch on the
     * record type itself rather than on this value.
     */
    enum Kind {
        AXIS,
        BUTTON
    }

    record Axis(String id, String displayNameKey, boolean springBackOffered, boolean springBackDefault,
                boolean latchDefault, boolean horizontalHud, boolean independentHud, String defaultAnalogSource,
                String defaultPositiveKey, String defaultNegativeKey) implements ControlChannel {
        @Override
        public Kind kind() {
            return Kind.AXIS;
        }
    }

    record Button(String id, String displayNameKey, String defaultKey) implements ControlChannel {
        @Override
        public Kind kind() {
            return Kind.BUTTON;
        }
    }
}
