package com.valneren.aeroworks.content.controls;

import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side application of {@link ModulePart} steps onto a {@link SuperByteBuffer}, a flywheel
 * instance or a matrix. Steps are applied from last to first, so the first-written step acts on
 * the model first. Units: blocks for translates, degrees for rotates, channel steps for channel
 * values.
 * <p>
 * {@link #flatten} builds each part's chain of placements and steps from the socket's frame;
 * {@link #apply} replays such a chain. {@link #walkSubSockets} walks the same tree on a matrix
 * and reports every sub-socket frame.
 */
public final class ModulePartRender {

    /** Pivot for a node's own yaw: the centre of its base face. */
    private static final Vec3 NODE_CENTER = new Vec3(0.5, 0.0, 0.5);

    /** Channel values keyed by id. */
    @FunctionalInterface
    public interface ChannelValues {
        float valueOf(String id);
    }

    /**
     * Wraps raw channel values with each channel's travel display mapping; channels without a
     * config pass through unchanged.
     */
    public static ChannelValues displayValues(MountedModule module, ChannelValues raw) {
        return id -> {
            ModuleConfig.ChannelConfig cfg = module.channelConfig(id);
            float v = raw.valueOf(id);
            // Only channels that have a config are remapped; the raw value is still read for every
            // id.
            return cfg == null ? v : cfg.travel().display(v);
        };
    }

    /**
     * One renderable piece plus the chain that places it: its model, the channel prefix
     * ({@code ""} for the root, the sub-socket path for descendants) and the ordered chain links
     * from the socket's frame down to this part's space.
     */
    public record RenderPart(ResourceLocation model, String prefix, List<ChainLink> chain) {}

    /** One link of a part's chain: a part's steps, or a placement at an offset and orientation. */
    public sealed interface ChainLink permits ChainLink.Steps, ChainLink.Placement {
        record Steps(ModulePart part, String channelPrefix) implements ChainLink {}
        record Placement(Vec3 offset, Quaternionf orientation) implements ChainLink {}
    }

    /** The transform operations the step walk needs, so one walk drives buffers, instances and matrices. */
    private interface Target {
        void translate(double x, double y, double z);
        void rotate(Quaternionf rotation);
    }

    private ModulePartRender() {}

    /**
     * Every part of one socket, with mounted heads flattened into chains from the socket's frame.
     * A sub-socket with no head module mounted contributes nothing.
     *
     * @param socketType  the socket type to select parts for
     */
    public static List<RenderPart> flatten(MountedModule module, SocketType socketType) {
        List<RenderPart> parts = new ArrayList<>();
        // The root orientation link comes before any part steps, so the node's yaw applies
        // outermost.
        flatten(module, module.partsFor(socketType), orientationChain(List.of(), module), "", parts);
        return parts;
    }

    /** Appends a placement for the node's own orientation, if it has one. */
    private static List<ChainLink> orientationChain(List<ChainLink> parentChain, MountedModule node) {
        int orientation = node.orientation();
        // An orientation of 0 reuses the parent list itself rather than copying it.
        return orientation == 0 ? parentChain : append(parentChain,
                new ChainLink.Placement(NODE_CENTER, nodeYaw(orientation)));
    }

    /** The node's yaw in degrees, as a rotation about +Y by the negated angle. */
    private static Quaternionf nodeYaw(int orientation) {
        return new Quaternionf().rotationY((float) Math.toRadians(-orientation));
    }

    private static void flatten(MountedModule module, List<ModulePart> parts,
                                List<ChainLink> parentChain, String prefix, List<RenderPart> out) {
        for (ModulePart part : parts) {
            // Each part gets a fresh chain copy, so siblings never share or change each other's
            // links.
            List<ChainLink> chain = append(parentChain, new ChainLink.Steps(part, prefix));
            out.add(new RenderPart(part.model(), prefix, chain));
            for (SubSocket sub : part.subSockets()) {
                MountedModule head = module.heads().get(sub.id());
                // Sub-socket ids with no mounted head are skipped, so empty mounts add no render
                // parts.
                if (head == null) continue;
                // Place the head at its sub-socket, then apply the head's own orientation.
                List<ChainLink> headChain = append(chain, new ChainLink.Placement(sub.offset(), sub.orientation()));
                // Descendant prefixes end in "/", so a head's channel ids read as "mount/yaw"
                // under the root.
                flatten(head, head.partsFor(sub.type()), orientationChain(headChain, head), prefix + sub.id() + "/", out);
            }
        }
    }

    /**
     * Walks a root socket from the {@code base} frame, selecting each module's parts by
     * {@code socketType} and applying anchors and steps, and reports every sub-socket with its
     * frame and the mounted module (if any), recursing into mounted heads.
     */
    public static void walkSubSockets(MountedModule module, SocketType socketType, Matrix4f base,
                                      Quaternionf blockToWorld, boolean mirrored,
                                      ChannelValues values, SubSocketVisitor visitor) {
        walkSubSockets(module, socketType, base, blockToWorld, mirrored, "", values, visitor);
    }

    private static void walkSubSockets(MountedModule module, SocketType socketType, Matrix4f base,
                                       Quaternionf blockToWorld, boolean mirrored, String prefix,
                                       ChannelValues values, SubSocketVisitor visitor) {
        // The node's yaw is applied here before any anchor; an anchor then throws away the
        // rotation built so far.
        Matrix4f modFrame = orientedBase(base, module);
        for (ModulePart part : module.type().parts()) {
            if (!part.matchesSocket(socketType)) continue;
            Matrix4f partFrame = new Matrix4f(modFrame);
            ModulePart.Anchor anchor = part.anchor();
            if (anchor != null) {
                // An anchor pivots around the part's base-face centre: re-origin the frame there and
                // replace its rotation with the block-to-world rotation followed by the anchor's.
                Vector3f axialCentre = partFrame.transformPosition(new Vector3f(0.5f, 0.0f, 0.5f));
                // Only the position survives: blockToWorld and the anchor become the entire
                // rotation of the frame.
                partFrame.identity().translate(axialCentre).rotate(blockToWorld)
                        .rotate(anchor.orientation()).translate(-0.5f, 0.0f, -0.5f);
            }
            Target target = matrixTarget(partFrame);
            // Steps run from last to first so that, on a post-multiplied matrix, the first-written
            // step acts on the model first.
            for (int i = part.steps().size() - 1; i >= 0; i--) applyStep(target, part.steps().get(i), prefix, values, mirrored);
            for (SubSocket sub : part.subSockets()) {
                Vec3 o = sub.offset();
                Matrix4f headBase = new Matrix4f(partFrame)
                        .translate((float) o.x, (float) o.y, (float) o.z).rotate(sub.orientation());
                MountedModule head = module.heads().get(sub.id());
                // The visitor gets the id without a trailing slash, while the recursion appends
                // one for the head's channels.
                String subPrefix = prefix + sub.id();
                visitor.visit(subPrefix, sub, head, headBase);
                if (head != null) {
                    walkSubSockets(head, sub.type(),
                            new Matrix4f(headBase).translate(-0.5f, 0.0f, -0.5f), blockToWorld, mirrored,
                            subPrefix + "/", values, visitor);
                }
            }
        }
    }

    /** Receives one sub-socket reached by a walk: its prefixed id, the sub-socket, the mounted
     *  module (null when nothing is mounted) and the sub-socket's frame. */
    @FunctionalInterface
    public interface SubSocketVisitor {
        void visit(String prefixedId, SubSocket subSocket, @Nullable MountedModule head, Matrix4f frame);
    }

    private static Matrix4f orientedBase(Matrix4f base, MountedModule module) {
        int orientation = module.orientation();
        // With no orientation the caller's matrix is returned as is, not a copy.
        if (orientation == 0) return base;
        return new Matrix4f(base).translate(0.5f, 0.0f, 0.5f).rotate(nodeYaw(orientation))
                .translate(-0.5f, 0.0f, -0.5f);
    }

    private static Target matrixTarget(Matrix4f matrix) {
        return new Target() {
            @Override public void translate(double x, double y, double z) { matrix.translate((float) x, (float) y, (float) z); }
            @Override public void rotate(Quaternionf rotation) { matrix.rotate(rotation); }
        };
    }

    private static List<ChainLink> append(List<ChainLink> chain, ChainLink link) {
        // A new list is always built, so chains held by earlier parts are left untouched.
        List<ChainLink> bigger = new ArrayList<>(chain.size() + 1);
        bigger.addAll(chain);
        bigger.add(link);
        return bigger;
    }

    /**
     * Applies a part onto the buffer. The buffer should already carry the socket's frame;
     * {@code socketOrientation} is that frame's rotation, which anchors cancel.
     */
    public static void apply(SuperByteBuffer buffer, RenderPart part, ChannelValues values,
                             Quaternionf socketOrientation, boolean mirrored) {
        apply(new Target() {
            @Override public void translate(double x, double y, double z) { buffer.translate(x, y, z); }
            @Override public void rotate(Quaternionf rotation) { buffer.rotate(rotation); }
        }, part, values, socketOrientation, mirrored);
    }

    /** Applies a part onto a flywheel instance — the same chain walk as the buffer variant. */
    public static void apply(TransformedInstance instance, RenderPart part, ChannelValues values,
                             Quaternionf socketOrientation, boolean mirrored) {
        apply(new Target() {
            @Override public void translate(double x, double y, double z) { instance.translate(x, y, z); }
            @Override public void rotate(Quaternionf rotation) { instance.rotate(rotation); }
        }, part, values, socketOrientation, mirrored);
    }

    /** A copy of {@code base} with the part applied — the same chain walk as the buffer variant. */
    public static Matrix4f partMatrix(Matrix4f base, RenderPart part, ChannelValues values,
                                      Quaternionf socketOrientation, boolean mirrored) {
        Matrix4f matrix = new Matrix4f(base);
        apply(matrixTarget(matrix), part, values, socketOrientation, mirrored);
        return matrix;
    }

    /** The shared chain walk. */
    private static void apply(Target inner, RenderPart part, ChannelValues values,
                              Quaternionf socketOrientation, boolean mirrored) {
        // Track every rotation applied so far so an anchor can cancel it.
        Quaternionf accumulated = new Quaternionf();
        Target target = new Target() {
            @Override public void translate(double x, double y, double z) { inner.translate(x, y, z); }

            @Override
            public void rotate(Quaternionf rotation) {
                inner.rotate(rotation);
                // Rotations compose in the same order the target applies them, so inverting this
                // product undoes them.
                accumulated.mul(rotation);
            }
        };
        for (ChainLink link : part.chain()) {
            switch (link) {
                case ChainLink.Steps steps -> applySteps(target, steps, values, socketOrientation, accumulated, mirrored);
                case ChainLink.Placement placement -> {
                    // Move to the placement offset, rotate, then re-centre on the base face.
                    Vec3 offset = placement.offset();
                    target.translate(offset.x, offset.y, offset.z);
                    target.rotate(placement.orientation());
                    // Sub-socket offsets locate a base-face centre, so the model origin is shifted
                    // back by half a block in X and Z.
                    target.translate(-0.5, 0.0, -0.5);
                }
            }
        }
    }

    private static void applySteps(Target target, ChainLink.Steps link, ChannelValues values,
                                   Quaternionf socketOrientation, Quaternionf accumulated,
                                   boolean mirrored) {
        ModulePart.Anchor anchor = link.part().anchor();
        if (anchor != null) {
            // counter = inverse(accumulated) * inverse(socket) * anchor, so the rotations applied so
            // far net out and the part ends at the anchor's own orientation, pivoting on its base centre.
            Quaternionf counter = new Quaternionf(accumulated).invert()
                    .mul(new Quaternionf(socketOrientation).invert())
                    .mul(anchor.orientation());
            target.translate(0.5, 0, 0.5);
            // Placement rotations are counted in accumulated too, so an anchored head part still
            // lands at its anchor orientation.
            target.rotate(counter);
            target.translate(-0.5, 0, -0.5);
        }
        var steps = link.part().steps();
        // Reverse order keeps first-written steps innermost.
        for (int i = steps.size() - 1; i >= 0; i--) applyStep(target, steps.get(i), link.channelPrefix(), values, mirrored);
    }

    private static void applyStep(Target target, ModulePart.Step step, String channelPrefix,
                                  ChannelValues values, boolean mirrored) {
        switch (step) {
            case ModulePart.Step.Translate translate -> {
                Vec3 by = translate.by();
                target.translate(by.x, by.y, by.z);
            }
            case ModulePart.Step.Rotate rotate -> {
                if (rotate.mirroredOnly() && !mirrored) break; // this step serves only the mirrored side
                float snaps = rotate.channel() == null ? 1.0f
                        : values.valueOf(channelPrefix + rotate.channel());
                // A zero channel value or zero step size skips the rotate, including its pivot
                // translations.
                if (snaps == 0 || rotate.degreesPerStep() == 0) break;
                Vec3 pivot = rotate.pivot();
                Vec3 axis = rotate.axis().normalize();
                // On the mirrored side, channel-driven rotations flip the axis' Y and Z components
                // unless the step is marked mirror-invariant.
                if (mirrored && rotate.channel() != null && !rotate.mirrorInvariant()) {
                    // Fixed rotates keep their axis even on the mirrored side.
                    axis = new Vec3(axis.x, -axis.y, -axis.z);
                }
                // Moving to the pivot, rotating and moving back turns the model about the pivot
                // rather than the origin.
                target.translate(pivot.x, pivot.y, pivot.z);
                float angle = (float) Math.toRadians(snaps * rotate.degreesPerStep());
                target.rotate(new Quaternionf().rotationAxis(angle,
                        (float) axis.x, (float) axis.y, (float) axis.z));
                target.translate(-pivot.x, -pivot.y, -pivot.z);
            }
            case ModulePart.Step.Slide slide -> {
                float pos = values.valueOf(channelPrefix + slide.channel());
                if (pos == 0) break;
                Vec3 per = slide.perStep();
                // The mirror flips only X for slides, unlike rotates which flip Y and Z of the
                // axis.
                double x = mirrored ? -per.x : per.x;
                target.translate(pos * x, pos * per.y, pos * per.z);
            }
        }
    }
}
