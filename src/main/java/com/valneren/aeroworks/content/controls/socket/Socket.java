package com.valneren.aeroworks.content.controls.socket;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * A module slot on a console, built via {@link #builder(Vec3, SocketType)}.
 *
 * @param offset       Console-local position within the block, for facing 0 and no ceiling flip.
 * @param yawDegrees   Y rotation.
 * @param pitchDegrees X rotation.
 * @param rollDegrees  Z rotation.
 * @param fixed        Whether the socket is fixed.
 */
public record Socket(
      Vec3 offset, float yawDegrees, float pitchDegrees, float rollDegrees, SocketType type, boolean fixed) {

  public static Builder builder(final Vec3 offset, final SocketType type) {
    return new Builder(offset, type);
  }

  /** Same-orientation copy with a different {@code offset}. */
  public Socket withOffset(final Vec3 newOffset) {
    return new Socket(newOffset, yawDegrees, pitchDegrees, rollDegrees, type, fixed);
  }

  /**
   * Offset from the block's position for {@code facing}. On a ceiling the offset is mirrored in X
   * and Y around the block center, keeping Z, then rotated by the facing yaw.
   */
  public Vec3 centerIn(final Direction facing, final boolean ceiling) {
    // The offset is recentred so the mirroring and rotation pivot on the block center.
    Vec3 v = offset.subtract(0.5, 0.5, 0.5);
    // Mirroring X and Y is a 180° turn about the Z axis. For example, an offset of (0.8, 0.9, 0.3)
    // becomes (0.2, 0.1, 0.3) before the yaw is applied.
    if (ceiling)
      v = new Vec3(-v.x, -v.y, v.z);
    // The angle is negated to match Vec3.yRot's direction to the facing's yaw.
    v = v.yRot((float) -Math.toRadians(facing.toYRot()));
    return v.add(0.5, 0.5, 0.5);
  }

  /** Rotation applied to a module's model for this socket. */
  public Quaternionf orientation() {
    // Yaw is negated here, matching the negated facing yaw in centerIn. Rotations apply in Y, X, Z
    // order, so changing that order changes the result whenever more than one angle is nonzero.
    return new Quaternionf()
          .rotationYXZ(
                (float) Math.toRadians(-yawDegrees),
                (float) Math.toRadians(pitchDegrees),
                (float) Math.toRadians(rollDegrees));
  }

  /** Builder for {@link Socket}; rotations default to zero and the socket is not fixed. */
  public static final class Builder {
    private final Vec3 offset;
    private final SocketType type;
    private float yawDegrees;
    private float pitchDegrees;
    private float rollDegrees;
    private boolean fixed;

    private Builder(final Vec3 offset, final SocketType type) {
      this.offset = offset;
      this.type = type;
    }

    public Builder fixed() {
      this.fixed = true;
      return this;
    }

    public Builder yaw(final float degrees) {
      this.yawDegrees = degrees;
      return this;
    }

    public Builder pitch(final float degrees) {
      this.pitchDegrees = degrees;
      return this;
    }

    public Builder roll(final float degrees) {
      this.rollDegrees = degrees;
      return this;
    }

    public Socket build() {
      return new Socket(offset, yawDegrees, pitchDegrees, rollDegrees, type, fixed);
    }
  }

}
