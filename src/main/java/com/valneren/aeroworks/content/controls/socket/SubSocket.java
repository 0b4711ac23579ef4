package com.valneren.aeroworks.content.controls.socket;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * A socket mounted on a module, with an offset, orientation and socket type.
 */
public record SubSocket(String id, Vec3 offset, float yawDegrees, float pitchDegrees, float rollDegrees, SocketType type) {
    /** A sub-socket with no rotation. */
    public SubSocket(String id, Vec3 offset, SocketType type) {
        this(id, offset, 0f, 0f, 0f, type);
    }

    /** Local orientation from the negated yaw, pitch and roll. */
    public Quaternionf orientation() {
        // Yaw is negated and applied first about Y, then pitch about X, then roll about Z.
        return new Quaternionf().rotationYXZ(
                (float) Math.toRadians(-yawDegrees),
                (float) Math.toRadians(pitchDegrees),
                (float) Math.toRadians(rollDegrees));
    }
}
