/*
 * Declares five common config values: three stress impacts, the mouse pixels per console step and
 * the key repeat period. Each value is defined with a default and a range, and is read through a
 * static getter.
 */
package com.valneren.aeroworks;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Aeroworks settings. The stress impacts are read through these getters each time Create asks,
 * so a changed config applies without re-registering the blocks.
 */
public final class Config {

    /**
     * Static fields initialise top to bottom, so SPEC must stay below every value definition; a
     * value defined after the build call would be left out of the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.DoubleValue GYROSCOPE_STRESS_IMPACT = BUILDER
            .comment("Stress impact of the gyroscope, per RPM")
            .defineInRange("gyroscopeStressImpact", 4.0, 0.0, 1024.0);

    private static final ModConfigSpec.DoubleValue SERVO_STRESS_IMPACT = BUILDER
            .comment("Stress impact of the mechanical servo, per RPM")
            .defineInRange("servoStressImpact", 2.0, 0.0, 1024.0);

    private static final ModConfigSpec.DoubleValue STEPPER_SERVO_STRESS_IMPACT = BUILDER
            .comment("Stress impact of the stepper servo, per RPM")
            .defineInRange("stepperServoStressImpact", 2.0, 0.0, 1024.0);

    /**
     * The range starts at -1 so that 0 or a negative value can turn mouse axes off; the default is
     * 10 pixels per step.
     */
    private static final ModConfigSpec.DoubleValue CONSOLE_PIXELS_PER_STEP = BUILDER
            .comment("Mouse movement in pixels that moves a mouse-bound console axis by one step; 0 or less turns mouse axes off")
            .defineInRange("consolePixelsPerStep", 10.0, -1.0, 1000.0);

    /**
     * The lower bound of 1 ms means the period is never zero.
     */
    private static final ModConfigSpec.LongValue CONSOLE_KEY_REPEAT_DELAY_MS = BUILDER
            .comment("Base period in milliseconds at which a held console key repeats its step")
            .defineInRange("consoleKeyRepeatDelayMs", 50L, 1L, 10000L);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    /**
     * Each getter reads the value from the loaded config on every call instead of caching it.
     */
    public static double gyroscopeStressImpact() {
        return GYROSCOPE_STRESS_IMPACT.get();
    }

    public static double servoStressImpact() {
        return SERVO_STRESS_IMPACT.get();
    }

    public static double stepperServoStressImpact() {
        return STEPPER_SERVO_STRESS_IMPACT.get();
    }

    public static double consolePixelsPerStep() {
        return CONSOLE_PIXELS_PER_STEP.get();
    }

    public static long consoleKeyRepeatDelayMs() {
        return CONSOLE_KEY_REPEAT_DELAY_MS.get();
    }
}
