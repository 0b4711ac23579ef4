package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * One mount point on a module: its id, offset, tilt and socket size. Same
 * offsets as the console's {@link Socket}s, plus a tilt for modules whose
 * mounts aren't axis-aligned.
 *
 * <p>An absent {@code yaw}/{@code pitch}/{@code roll} decodes as zero.
 */
public record SubSocket(String id, Vec3 offset, float yawDegrees, float pitchDegrees, float rollDegrees,
        SocketType type) {

    /**
     * Offset and type are required fields; an unknown type id fails the whole decode.
     */
    public static final Codec<SubSocket> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(SubSocket::id),
            Vec3.CODEC.fieldOf("offset").forGetter(SubSocket::offset),
            Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(SubSocket::yawDegrees),
            Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(SubSocket::pitchDegrees),
            Codec.FLOAT.optionalFieldOf("roll", 0f).forGetter(SubSocket::rollDegrees),
            SocketType.CODEC.fieldOf("type").forGetter(SubSocket::type)
        ).apply(i, SubSocket::new));

    /**
     * For an axis-aligned mount with no tilt.
     */
    public SubSocket(String id, Vec3 offset, SocketType type) {
        this(id, offset, 0f, 0f, 0f, type);
    }

    public Quaternionf orientation() {
        // Uses the same yaw sign and Y-X-Z order as Socket.orientation, so a module's mounts tilt
        // the way console sockets do.
        return new Quaternionf().rotationYXZ(
                (float) Math.toRadians(-yawDegrees),
                (float) Math.toRadians(pitchDegrees),
                (float) Math.toRadians(rollDegrees));
    }
}
