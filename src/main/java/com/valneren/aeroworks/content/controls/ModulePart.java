package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * One rendered piece of a module: a model plus the small transform chain that moves it to its
 * authored spot, optional sub-sockets where head modules mount, an optional socket-type filter and
 * an optional anchor orientation. Authored in type JSON as:
 *
 * <pre>
 *   {
 *     "model": "mod:block/my_rotor",
 *     "only_in": ["A", "B"],
 *     "anchor": { "pitch": 90 },
 *     "steps": [
 *       { "type": "rotate", "channel": "yaw", "axis": [0, 1, 0], "degrees_per_step": 12,
 *         "pivot": [0.5, 1.5, 0.5] },
 *       { "type": "translate", "by": [0, 0.875, 0] }
 *     ],
 *     "sub_sockets": [
 *       { "id": "mount", "offset": [0, 1.75, 0], "type": "C" }
 *     ]
 *   }
 * </pre>
 *
 * Steps act on the model in the order written — write a rotor's steps inner-first
 * (spin it, then lift it onto the head). A rotate turns by channel value × degrees_per_step,
 * a slide moves by channel value × per_step; a value of 0 skips the step. {@code only_in}
 * lists the socket types the part belongs to (absent = all). {@code anchor} gives the part a fixed
 * yaw/pitch/roll orientation applied before its steps. {@code sub_sockets} are the module-head
 * mount points ({@code offset} in the same units as translates).
 */
public record ModulePart(ResourceLocation model, List<Step> steps, List<SubSocket> subSockets,
        List<SocketType> onlyIn, @Nullable Anchor anchor) {

    /**
     * Every list field is optional and defaults to empty, and an absent anchor becomes null, so a
     * part needs only "model" in JSON.
     */
    public static final Codec<ModulePart> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("model").forGetter(ModulePart::model),
            Step.CODEC.listOf().optionalFieldOf("steps", List.of()).forGetter(ModulePart::steps),
            SubSocket.CODEC.listOf().optionalFieldOf("sub_sockets", List.of()).forGetter(ModulePart::subSockets),
            SocketType.CODEC.listOf().optionalFieldOf("only_in", List.of()).forGetter(ModulePart::onlyIn),
            Anchor.CODEC.optionalFieldOf("anchor").forGetter(p -> Optional.ofNullable(p.anchor))
    ).apply(i, (model, steps, subSockets, onlyIn, anchor) ->
            new ModulePart(model, steps, subSockets, onlyIn, anchor.orElse(null))));

    /**
     * List.copyOf also rejects null elements, so a list holding null fails here at construction.
     */
    public ModulePart { // defensive copies so a passed list can't be changed afterwards
        steps = List.copyOf(steps);
        subSockets = List.copyOf(subSockets);
        onlyIn = List.copyOf(onlyIn);
    }

    /** Steps-only part — no sub-sockets. */
    public ModulePart(ResourceLocation model, List<Step> steps) {
        this(model, steps, List.of(), List.of(), null);
    }

    /** Whether this part renders on a socket of the given type. */
    public boolean matchesSocket(SocketType type) {
        // An empty onlyIn means the part renders in every socket type.
        return onlyIn.isEmpty() || onlyIn.contains(type);
    }

    /** Code-side declaration: {@code ModulePart.builder(rl).rotate(..).subSocket(..).build()}. */
    public static Builder builder(ResourceLocation model) { return new Builder(model); }

    public static final class Builder {
        private final ResourceLocation model;
        private final List<Step> steps = new ArrayList<>();
        private final List<SubSocket> subSockets = new ArrayList<>();
        /**
         * Each call to onlyIn replaces the earlier restriction rather than adding to it.
         */
        private List<SocketType> onlyIn = List.of();
        private @Nullable Anchor anchor;

        private Builder(ResourceLocation model) { this.model = model; }

        /** Restrict to specific socket types (absent = all). */
        public Builder onlyIn(SocketType... types) { onlyIn = List.of(types); return this; }

        public Builder anchor(float yaw, float pitch, float roll) {
            anchor = new Anchor(yaw, pitch, roll);
            return this;
        }

        /** A constant offset. */
        public Builder translate(Vec3 by) { steps.add(new Step.Translate(by)); return this; }

        /**
         * The channel value multiplies degreesPerStep; for example a value of 3 with 12 degrees
         * per step turns the part by 36 degrees.
         */
        public Builder rotate(String channel, Vec3 axis, float degreesPerStep, Vec3 pivot) {
            steps.add(new Step.Rotate(channel, axis, degreesPerStep, pivot, false, false));
            return this;
        }

        /** A fixed turn — acts like a channel pinned to 1. */
        public Builder rotate(Vec3 axis, float degrees, Vec3 pivot) {
            // A null channel is read as a value of 1, so degrees is the whole turn.
            steps.add(new Step.Rotate(null, axis, degrees, pivot, false, false));
            return this;
        }

        /** A fixed turn that applies only when the socket's frame is mirrored. */
        public Builder mirroredRotate(Vec3 axis, float degrees, Vec3 pivot) {
            steps.add(new Step.Rotate(null, axis, degrees, pivot, true, false));
            return this;
        }

        /** A rotate whose axis the mirror leaves unchanged. */
        public Builder rotateMirrorInvariant(String channel, Vec3 axis, float degreesPerStep, Vec3 pivot) {
            steps.add(new Step.Rotate(channel, axis, degreesPerStep, pivot, false, true));
            return this;
        }

        public Builder slide(String channel, Vec3 perStep) {
            steps.add(new Step.Slide(channel, perStep));
            return this;
        }

        public Builder subSocket(SubSocket subSocket) { subSockets.add(subSocket); return this; }

        public Builder subSocket(String id, Vec3 offset, SocketType type) {
            return subSocket(new SubSocket(id, offset, type));
        }

        public ModulePart build() { return new ModulePart(model, steps, subSockets, onlyIn, anchor); }
    }

    /** A fixed orientation for a part, in degrees. */
    public record Anchor(float yaw, float pitch, float roll) {
        /**
         * Each angle defaults to 0, so an anchor given as { "pitch": 90 } is just a 90 degree
         * pitch.
         */
        public static final Codec<Anchor> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Anchor::yaw),
                Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(Anchor::pitch),
                Codec.FLOAT.optionalFieldOf("roll", 0f).forGetter(Anchor::roll)
        ).apply(i, Anchor::new));

        /** Negated yaw about Y, then pitch about X, then roll about Z. */
        public Quaternionf orientation() {
            // Yaw is negated, so a positive authored yaw turns clockwise when viewed from above.
            return new Quaternionf().rotationYXZ(
                    (float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), (float) Math.toRadians(roll));
        }
    }

    public sealed interface Step {

        /**
         * The "type" field selects the codec, and its value is the lower-case enum name:
         * "translate", "rotate" or "slide".
         */
        Codec<Step> CODEC = Kind.CODEC.dispatch(Step::kind, k -> switch (k) {
            case TRANSLATE -> Translate.MAP_CODEC;
            case ROTATE -> Rotate.MAP_CODEC;
            case SLIDE -> Slide.MAP_CODEC;
        });

        Kind kind();

        /** The channel driving this step, or null for fixed steps. */
        @Nullable String channel();

        enum Kind implements StringRepresentable {
            TRANSLATE, ROTATE, SLIDE;

            public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

            @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
        }

        /** A constant offset. */
        record Translate(Vec3 by) implements Step {
            public static final MapCodec<Translate> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    Vec3.CODEC.fieldOf("by").forGetter(Translate::by)
            ).apply(i, Translate::new));

            @Override public Kind kind() { return Kind.TRANSLATE; }
            @Override public @Nullable String channel() { return null; }
        }

        record Rotate(@Nullable String channel, Vec3 axis, float degreesPerStep, Vec3 pivot,
                boolean mirroredOnly, boolean mirrorInvariant) implements Step {
            private static final Vec3 DEFAULT_AXIS = new Vec3(0, 1, 0);
            private static final Vec3 DEFAULT_PIVOT = new Vec3(0.5, 0.5, 0.5);

            /**
             * With degrees_per_step defaulting to 0, a rotate that omits it never turns, since
             * zero-degree steps are skipped.
             */
            public static final MapCodec<Rotate> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.optionalFieldOf("channel").forGetter(t -> Optional.ofNullable(t.channel)),
                    Vec3.CODEC.optionalFieldOf("axis", DEFAULT_AXIS).forGetter(Rotate::axis),
                    Codec.FLOAT.optionalFieldOf("degrees_per_step", 0f).forGetter(Rotate::degreesPerStep),
                    Vec3.CODEC.optionalFieldOf("pivot", DEFAULT_PIVOT).forGetter(Rotate::pivot),
                    Codec.BOOL.optionalFieldOf("mirrored_only", false).forGetter(Rotate::mirroredOnly),
                    Codec.BOOL.optionalFieldOf("mirror_invariant", false).forGetter(Rotate::mirrorInvariant)
            ).apply(i, (channel, axis, d, pivot, only, invariant)
                    -> new Rotate(channel.orElse(null), axis, d, pivot, only, invariant)));

            @Override public Kind kind() { return Kind.ROTATE; }
        }

        /** An offset per channel step; the mirrored side negates its X component. */
        record Slide(String channel, Vec3 perStep) implements Step {
            /**
             * Unlike a rotate, a slide must name both its channel and its per-step offset.
             */
            public static final MapCodec<Slide> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("channel").forGetter(Slide::channel),
                    Vec3.CODEC.fieldOf("per_step").forGetter(Slide::perStep)
            ).apply(i, Slide::new));

            @Override public Kind kind() { return Kind.SLIDE; }
        }
    }
}
