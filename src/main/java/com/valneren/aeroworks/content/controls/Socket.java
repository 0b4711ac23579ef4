package com.valneren.aeroworks.content.controls;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * One socket slot on a console: where it sits, how it is tilted and which size of
 * module it accepts. Coordinates are local to the console's own block (0-1 per axis).
 *
 * <p>{@code pitch} and {@code roll} default to zero. The tilt applies
 * {@code yaw(Y) → pitch(X) → roll(Z)} in that order.
 */
public record Socket(Vec3 offset, float yawDegrees, float pitchDegrees, float rollDegrees, SocketType type,
        boolean fixed) {

    public static Builder builder(Vec3 offset, SocketType type) {
        return new Builder(offset, type);
    }

    /** A copy at a different offset. */
    public Socket withOffset(Vec3 newOffset) {
        return new Socket(newOffset, yawDegrees, pitchDegrees, rollDegrees, type, fixed);
    }

    /**
     * Where the module's footprint center lands once rotated into the console's
     * facing, mirrored for a ceiling mount.
     */
    public Vec3 centerIn(Direction facing, boolean ceiling) {
        // Works around the block center: the offset is shifted so (0.5, 0.5, 0.5) becomes the
        // origin before mirroring and rotating.
        Vec3 local = offset.subtract(0.5, 0.5, 0.5);
        if (ceiling)
            local = new Vec3(-local.x, -local.y, local.z);
        // Example: facing south (toYRot 0) leaves the point unchanged; facing east (toYRot -90)
        // turns it a quarter turn about Y.
        Vec3 rotated = local.yRot((float) -Math.toRadians(facing.toYRot()));
        return rotated.add(0.5, 0.5, 0.5);
    }

    /** The socket's tilt as a rotation. */
    public Quaternionf orientation() {
        // Yaw is negated so positive degrees turn the same way as the facing rotation; the order
        // is yaw, pitch, then roll.
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yawDegrees), (float) Math.toRadians(pitchDegrees),
                (float) Math.toRadians(rollDegrees));
    }

    /**
     * Pitch, roll and yaw start at zero and fixed starts false unless set.
     */
    public static final class Builder {
        private final Vec3 offset;
        private final SocketType type;
        private float yawDegrees;
        private float pitchDegrees;
        private float rollDegrees;
        private boolean fixed;

        private Builder(Vec3 offset, SocketType type) {
            this.offset = offset;
            this.type = type;
        }

        public Builder fixed() {
            this.fixed = true;
            return this;
        }

        public Builder yaw(float degrees) {
            this.yawDegrees = degrees;
            return this;
        }

        public Builder pitch(float degrees) {
            this.pitchDegrees = degrees;
            return this;
        }

        public Builder roll(float degrees) {
            this.rollDegrees = degrees;
            return this;
        }

        public Socket build() {
            return new Socket(offset, yawDegrees, pitchDegrees, rollDegrees, type, fixed);
        }
    }
}
