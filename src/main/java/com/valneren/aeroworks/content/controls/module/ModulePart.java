package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SubSocket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * One model on a {@link ModuleType}: a baked model plus the ordered {@link Step steps}
 * that position and animate it. Each part's steps are applied last listed first, so the
 * first listed step is the outermost move.
 *
 * @param model      the model to draw
 * @param steps      ordered steps, first listed = outermost
 * @param subSockets sockets this part hosts, where sub-modules plug in
 * @param onlyIn     the socket types this part applies to; empty means every socket type
 * @param anchor     an optional fixed tilt for the part — see {@link Anchor}
 */
public record ModulePart(ResourceLocation model, List<Step> steps, List<SubSocket> subSockets,
                         List<SocketType> onlyIn, @Nullable Anchor anchor) {

    /**
     * Defensive copies make the record immutable even when a Builder's lists keep growing; copyOf
     * also rejects null elements.
     */
    public ModulePart {
        steps = List.copyOf(steps);
        subSockets = List.copyOf(subSockets);
        onlyIn = List.copyOf(onlyIn);
    }

    public ModulePart(ResourceLocation model, List<Step> steps) {
        // Short form for a plain part: no sub-sockets, applies to every socket type, no anchor.
        this(model, steps, List.of(), List.of(), null);
    }

    /**
     * Whether this part applies to {@code socketType} — always true when
     * {@link #onlyIn} is empty.
     */
    public boolean matchesSocket(SocketType socketType) {
        // An empty list is a wildcard, not "matches nothing".
        return onlyIn.isEmpty() || onlyIn.contains(socketType);
    }

    /** Starts a chained {@link Builder} for a part over {@code model}. */
    public static Builder builder(ResourceLocation model) {
        return new Builder(model);
    }

    /**
     * A fixed tilt of the part in degrees, applied about the part's base center.
     */
    public record Anchor(float yaw, float pitch, float roll) {
        /** The tilt as a rotation; yaw is negated. */
        public Quaternionf orientation() {
            // Yaw is negated so that positive yaw turns clockwise when seen from above; the
            // rotation order is yaw about Y, then pitch about X, then roll about Z.
            return new Quaternionf().rotationYXZ(
                (float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), (float) Math.toRadians(roll));
        }
    }

    /**
     * One move placing or animating a {@link ModulePart}.
     */
    public sealed interface Step {
        /** The channel driving this move, or {@code null} for a fixed one. */
        @Nullable
        String channel();

        /** A constant offset placing the part. */
        record Translate(Vec3 by) implements Step {
            @Override
            public @Nullable String channel() {
                // Fixed offsets never read a channel.
                return null;
            }
        }

        /**
         * Spins the part about {@code pivot} around {@code axis}, by {@code degreesPerStep}
         * times the channel's value (or once when there is no channel).
         *
         * @param axis the rotation axis
         * @param degreesPerStep the spin per unit of channel value, in degrees
         * @param pivot the point the spin runs about
         * @param mirroredOnly applied only when the part is mirrored
         * @param mirrorInvariant the axis is not flipped when the part is mirrored
         */
        record Rotate(@Nullable String channel, Vec3 axis, float degreesPerStep, Vec3 pivot,
                      boolean mirroredOnly, boolean mirrorInvariant) implements Step {
            @Override
            public @Nullable String channel() {
                return channel;
            }
        }

        /**
         * Translates the part by {@code perStep} times the channel's value; the X component
         * is negated when the part is mirrored.
         */
        record Slide(String channel, Vec3 perStep) implements Step {
        }
    }

    /**
     * Chained builder for a {@link ModulePart}'s steps and sub-sockets. Steps are stored in
     * the order they are added.
     */
    public static final class Builder {
        private final ResourceLocation model;
        private final List<Step> steps = new ArrayList<>();
        private final List<SubSocket> subSockets = new ArrayList<>();
        /**
         * Starts as every socket type; each call to onlyIn replaces the list rather than adding to
         * it.
         */
        private List<SocketType> onlyIn = List.of();
        @Nullable
        private Anchor anchor;

        private Builder(ResourceLocation model) {
            this.model = model;
        }

        /** The socket types this part applies to (default: every one). */
        public Builder onlyIn(SocketType... socketTypes) {
            // Calling with no arguments resets the part to every socket type.
            this.onlyIn = List.of(socketTypes);
            return this;
        }

        /** Sets the part's fixed tilt — see {@link Anchor}. */
        public Builder anchor(float yaw, float pitch, float roll) {
            this.anchor = new Anchor(yaw, pitch, roll);
            return this;
        }

        /** A fixed offset. */
        public Builder translate(Vec3 by) {
            // Order of calls matters: the renderer applies the last added step first, so the first
            // call is the outermost move.
            steps.add(new Step.Translate(by));
            return this;
        }

        /** A channel-driven spin — {@code degreesPerStep} per unit of channel value. */
        public Builder rotate(String channel, Vec3 axis, float degreesPerStep, Vec3 pivot) {
            steps.add(new Step.Rotate(channel, axis, degreesPerStep, pivot, false, false));
            return this;
        }

        /** A fixed rotation. */
        public Builder rotate(Vec3 axis, float degrees, Vec3 pivot) {
            // A null channel makes the renderer use a magnitude of 1, so degrees is the whole
            // turn.
            steps.add(new Step.Rotate(null, axis, degrees, pivot, false, false));
            return this;
        }

        /** A fixed rotation applied only when the part is mirrored. */
        public Builder mirroredRotate(Vec3 axis, float degrees, Vec3 pivot) {
            // Skipped entirely when the part is not mirrored.
            steps.add(new Step.Rotate(null, axis, degrees, pivot, true, false));
            return this;
        }

        /** A channel-driven spin whose axis is not flipped when the part is mirrored. */
        public Builder rotateMirrorInvariant(String channel, Vec3 axis, float degreesPerStep, Vec3 pivot) {
            steps.add(new Step.Rotate(channel, axis, degreesPerStep, pivot, false, true));
            return this;
        }

        /** A channel-driven translation along {@code perStep}. */
        public Builder slide(String channel, Vec3 perStep) {
            steps.add(new Step.Slide(channel, perStep));
            return this;
        }

        /** A socket this part hosts. */
        public Builder subSocket(SubSocket subSocket) {
            subSockets.add(subSocket);
            return this;
        }

        /** Shorthand for {@code subSocket(new SubSocket(id, offset, type))}. */
        public Builder subSocket(String id, Vec3 offset, SocketType type) {
            return subSocket(new SubSocket(id, offset, type));
        }

        /**
         * The record copies the lists, so the builder can be reused or extended afterward without
         * changing parts it has already built.
         */
        public ModulePart build() {
            return new ModulePart(model, steps, subSockets, onlyIn, anchor);
        }
    }
}
