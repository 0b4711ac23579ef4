/*
 * Measures and walks arcs between angles in degrees on [0, 360), where CW moves toward larger
 * angles and CCW toward smaller ones; every result passes through wrap.
 */
package com.valneren.aeroworks.content.servo;

import net.minecraft.util.Mth;

public enum SweepDirection {
    CW("tooltip.aeroworks.mechanical_servo.direction_cw"),
    CCW("tooltip.aeroworks.mechanical_servo.direction_ccw");

    // Slack in degrees past the arc's end that still counts as being on the arc.
    private static final float ON_ARC_TOLERANCE = 0.001f;

    private final String translationKey;

    SweepDirection(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Equal start and end after wrapping give an empty arc, never a full turn; start 350, end 10
     * gives 20 for CW and 340 for CCW.
     */
    public float arcLength(float start, float end) {
        float diff = wrap(end - start);
        if (diff == 0f)
            return 0f;
        return this == CW ? diff : 360f - diff;
    }

    /**
     * CCW from 10 to 350 has length 20, so t = 0.5 gives 10 - 10 = 0.
     */
    public float arcLerp(float t, float start, float end) {
        t = Mth.clamp(t, 0f, 1f);
        float sweep = t * arcLength(start, end);
        return wrap(this == CW ? start + sweep : start - sweep);
    }

    public float forwardDistance(float from, float to) {
        float diff = wrap(to - from);
        if (this == CW)
            return diff;
        return diff == 0f ? 0f : 360f - diff;
    }

    public boolean onArc(float angle, float start, float end) {
        float toAngle = forwardDistance(start, angle);
        float toEnd = arcLength(start, end);
        return toAngle <= toEnd + ON_ARC_TOLERANCE;
    }

    /**
     * Positions are measured from start along the sweep, and the sign is flipped for CCW to match
     * the raw angle change: start 90, current 80, target 60 gives -20.
     */
    public float signedArcDelta(float current, float target, float start) {
        float currentPos = forwardDistance(start, current);
        float targetPos = forwardDistance(start, target);
        float along = targetPos - currentPos;
        return this == CW ? along : -along;
    }

    /**
     * Result lies in (-180, 180]: from 10 to 350 gives -20.
     */
    public static float shortestSigned(float from, float to) {
        float diff = wrap(to - from);
        return diff > 180f ? diff - 360f : diff;
    }

    /**
     * Java's % keeps the dividend's sign, so -30 stays -30 and is shifted to 330.
     */
    public static float wrap(float angle) {
        float w = angle % 360f;
        return w < 0f ? w + 360f : w;
    }
}
