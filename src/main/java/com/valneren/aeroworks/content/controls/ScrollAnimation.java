package com.valneren.aeroworks.content.controls;

import net.minecraft.client.Minecraft;

/**
 * Exponential chase animation for mouse-wheel scroll. Each frame the displayed value closes the gap to the
 * target by a fixed fraction, with that fraction raised to the frame's real time step in ticks, so the glide
 * takes the same wall-clock time at any frame rate.
 */
public final class ScrollAnimation {

    /** Fraction of the gap left after one tick. */
    private static final float DECAY_PER_TICK = 0.3f;

    /** Snap threshold: below this the remaining motion is invisible, so stop rather than approach asymptotically. */
    private static final float SNAP_DISTANCE = 0.5f;

    private ScrollAnimation() {}

    /** Next displayed value: {@code rendered} moved from the current chase position toward {@code target}. */
    public static float approach(float rendered, int target) {
        // With decay 0.3, a gap of 10 shrinks to 3 after one tick and to about 0.9 after two
        // ticks. It snaps once the gap is under 0.5.
        return approach(rendered, target, DECAY_PER_TICK);
    }

    /** As {@link #approach(float, int)}, but with a caller-tuned {@code decayPerTick} (smaller = quicker settle). */
    public static float approach(float rendered, int target, float decayPerTick) {
        float remaining = target - rendered;
        // Without the snap, the value would only approach the target asymptotically and would
        // never equal it.
        if (Math.abs(remaining) < SNAP_DISTANCE) return target;
        float frameTicks = Minecraft.getInstance().getTimer().getRealtimeDeltaTicks();
        // Raising the decay to the power of the elapsed real ticks makes two half-tick frames
        // shrink the gap as much as one full-tick frame does. For example, 0.3^0.5 squared is 0.3.
        return target - remaining * (float) Math.pow(decayPerTick, frameTicks);
    }
}
