package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SubSocket;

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
 * Replays a {@link ModulePart}'s steps onto a transform so its model lands — and
 * animates — as authored. {@link #apply} writes into a buffer or an instance,
 * {@link #partMatrix} into a matrix.
 */
public final class ModulePartRender {

    /** Supplies a channel's current value by its path. */
    @FunctionalInterface
    public interface ChannelValues {
        float valueOf(String channel);
    }

    /**
     * A channel's displayed value: the raw value routed through the channel config's travel,
     * or the raw value when the module has no config for that channel.
     */
    public static ChannelValues displayValues(MountedModule module, ChannelValues raw) {
        // The config is looked up on every read, so config changes show up without rebuilding the
        // function.
        return channel -> {
            ModuleConfig.ChannelConfig channelConfig = module.channelConfig(channel);
            float value = raw.valueOf(channel);
            return channelConfig == null ? value : channelConfig.travel().display(value);
        };
    }

    /**
     * One drawable part, flattened out of the module tree, with its transform chain
     * (ancestors first, the part's own steps last) and the channel prefix of its sub-tree.
     */
    public record RenderPart(ResourceLocation model, String prefix, List<ChainLink> chain) {
    }

    /**
     * One link of a part's transform chain: a host {@link Placement} or a part's own {@link Steps}.
     */
    public sealed interface ChainLink {
        /** A placement: translate by the offset, rotate, then shift back by half a block in X and Z. */
        record Placement(Vec3 offset, Quaternionf orientation) implements ChainLink {
        }

        /** A {@link ModulePart}'s own steps, channel-prefixed with its sub-tree path. */
        record Steps(ModulePart part, String channelPrefix) implements ChainLink {
        }
    }

    private interface Target {
        void translate(double x, double y, double z);

        void rotate(Quaternionf rotation);
    }

    /**
     * Flattens {@code module}'s tree into drawable parts for {@code socketType}, recursing
     * into each sub-socket's head in pre-order. A head's channel prefix is its parent's
     * prefix plus the socket id and a {@code /}.
     */
    public static List<RenderPart> flatten(MountedModule module, SocketType socketType) {
        List<RenderPart> out = new ArrayList<>();
        // The root gets an empty prefix, so its channels are read under their bare names.
        flatten(module, module.partsFor(socketType), orientationChain(List.of(), module), "", out);
        return out;
    }

    /**
     * The block's bottom center; node yaw turns about this point so the footprint stays in place.
     */
    private static final Vec3 NODE_CENTER = new Vec3(0.5, 0.0, 0.5);

    /**
     * Appends {@code node}'s yaw placement about {@link #NODE_CENTER} to {@code chain}
     * when its orientation is nonzero.
     */
    private static List<ChainLink> orientationChain(List<ChainLink> chain, MountedModule node) {
        int orientation = node.orientation();
        // An unrotated node adds no link, which keeps chains short; a nonzero one adds a Placement
        // whose trailing half-block shift cancels out the offset.
        return orientation == 0 ? chain : append(chain, new ChainLink.Placement(NODE_CENTER, nodeYaw(orientation)));
    }

    /** The node orientation's turn about Y; the degrees are negated. */
    private static Quaternionf nodeYaw(int degrees) {
        return new Quaternionf().rotationY((float) Math.toRadians(-degrees));
    }

    private static void flatten(MountedModule module, List<ModulePart> parts,
                                List<ChainLink> parentChain, String prefix, List<RenderPart> out) {
        for (ModulePart part : parts) {
            // append copies the list, so siblings never see each other's links.
            List<ChainLink> chain = append(parentChain, new ChainLink.Steps(part, prefix));
            out.add(new RenderPart(part.model(), prefix, chain));
            for (SubSocket subSocket : part.subSockets()) {
                // A sub-socket with nothing plugged in draws nothing and is not recursed into.
                MountedModule head = module.heads().get(subSocket.id());
                if (head == null) {
                    continue;
                }
                // The socket's placement comes before the head's own orientation.
                flatten(head, head.partsFor(subSocket.type()), orientationChain(
                    append(chain, new ChainLink.Placement(subSocket.offset(), subSocket.orientation())),
                    head), prefix + subSocket.id() + '/', out);
            }
        }
    }

    /**
     * Receives each sub-socket the walk places: its path, the socket, the head plugged into
     * it (or {@code null}) and the socket's frame.
     */
    @FunctionalInterface
    public interface SubSocketVisitor {
        void visit(String path, SubSocket subSocket, @Nullable MountedModule head, Matrix4f transform);
    }

    /**
     * Walks {@code module}'s sub-socket tree for {@code socketType} and reports every
     * sub-socket, depth-first, with the frame its part's steps leave it in. Empty sockets
     * are reported too; heads are recursed into.
     */
    public static void walkSubSockets(MountedModule module, SocketType socketType, Matrix4f flatBlockToWorld,
                                      Quaternionf blockToWorld, boolean mirrored, ChannelValues values,
                                      SubSocketVisitor visitor) {
        walkSubSockets(module, socketType, flatBlockToWorld, blockToWorld, mirrored, "", values, visitor);
    }

    private static void walkSubSockets(MountedModule module, SocketType socketType, Matrix4f flatBlockToWorld,
                                       Quaternionf blockToWorld, boolean mirrored, String prefix, ChannelValues values,
                                       SubSocketVisitor visitor) {
        // Unlike flatten, this walks type().parts() and filters by matchesSocket here.
        Matrix4f flatBlockToNode = orientedBase(flatBlockToWorld, module);
        for (ModulePart part : module.type().parts()) {
            if (!part.matchesSocket(socketType)) {
                continue;
            }
            Matrix4f partFrame = new Matrix4f(flatBlockToNode);
            // An anchored part is re-rooted at its base center, turned by the block's world
            // rotation and then by the anchor's tilt.
            ModulePart.Anchor anchor = part.anchor();
            if (anchor != null) {
                // Takes the base center in world space before the frame is reset, so only the
                // position from the parent frame survives.
                Vector3f base = partFrame.transformPosition(new Vector3f(0.5f, 0f, 0.5f));
                // Resetting to identity drops the parent's rotations; the block rotation is then
                // put back explicitly before the anchor's tilt.
                partFrame.identity().translate(base).rotate(blockToWorld)
                         .rotate(anchor.orientation()).translate(-0.5f, 0f, -0.5f);
            }
            Target model = matrixTarget(partFrame);
            List<ModulePart.Step> steps = part.steps();
            // Reverse order, matching applySteps: the first listed step ends up outermost.
            for (int i = steps.size() - 1; i >= 0; i--) {
                applyStep(model, steps.get(i), prefix, values, mirrored);
            }
            for (SubSocket subSocket : part.subSockets()) {
                Vec3 offset = subSocket.offset();
                Matrix4f frame = new Matrix4f(partFrame)
                    .translate((float) offset.x, (float) offset.y, (float) offset.z)
                    .rotate(subSocket.orientation());
                MountedModule head = module.heads().get(subSocket.id());
                String path = prefix + subSocket.id();
                // The visitor is called for empty sockets too, with a null head.
                visitor.visit(path, subSocket, head, frame);
                if (head != null) {
                    // The minus half-block shift lines up the child's block-space origin with the
                    // socket's center, mirroring the Placement link.
                    Matrix4f childFrame = new Matrix4f(frame).translate(-0.5f, 0f, -0.5f);
                    walkSubSockets(head, subSocket.type(), childFrame, blockToWorld, mirrored, path + '/', values, visitor);
                }
            }
        }
    }

    /**
     * Rotates {@code base} by the node's yaw about the block's bottom center; returns
     * {@code base} itself when the orientation is zero.
     */
    private static Matrix4f orientedBase(Matrix4f base, MountedModule node) {
        int orientation = node.orientation();
        return orientation == 0 ? base
            : new Matrix4f(base).translate(0.5f, 0f, 0.5f).rotate(nodeYaw(orientation)).translate(-0.5f, 0f, -0.5f);
    }

    /** A target writing into {@code matrix}. */
    private static Target matrixTarget(Matrix4f matrix) {
        return new Target() {
            @Override
            public void translate(double x, double y, double z) {
                matrix.translate((float) x, (float) y, (float) z);
            }

            @Override
            public void rotate(Quaternionf rotation) {
                matrix.rotate(rotation);
            }
        };
    }

    /** {@code chain} plus one link, without mutating its source. */
    private static List<ChainLink> append(List<ChainLink> chain, ChainLink link) {
        // Always a fresh list, so shared parent chains are never mutated.
        List<ChainLink> grown = new ArrayList<>(chain.size() + 1);
        grown.addAll(chain);
        grown.add(link);
        return grown;
    }

    /** Writes a part's transform chain into {@code buffer}'s transform. */
    public static void apply(SuperByteBuffer buffer, RenderPart part, ChannelValues values, Quaternionf socketOrientation, boolean mirrored) {
        apply(new Target() {
            @Override
            public void translate(double x, double y, double z) {
                buffer.translate(x, y, z);
            }

            @Override
            public void rotate(Quaternionf rotation) {
                buffer.rotate(rotation);
            }
        }, part, values, socketOrientation, mirrored);
    }

    /** Writes a part's transform chain into {@code instance}'s transform. */
    public static void apply(TransformedInstance instance, RenderPart part, ChannelValues values, Quaternionf socketOrientation, boolean mirrored) {
        apply(new Target() {
            @Override
            public void translate(double x, double y, double z) {
                instance.translate(x, y, z);
            }

            @Override
            public void rotate(Quaternionf rotation) {
                instance.rotate(rotation);
            }
        }, part, values, socketOrientation, mirrored);
    }

    /** A copy of {@code base} with a part's transform chain applied. */
    public static Matrix4f partMatrix(Matrix4f base, RenderPart part, ChannelValues values, Quaternionf socketOrientation, boolean mirrored) {
        Matrix4f matrix = new Matrix4f(base);
        apply(matrixTarget(matrix), part, values, socketOrientation, mirrored);
        return matrix;
    }

    /**
     * Applies each link of the part's chain in order, tracking every rotation written so an
     * anchored part can counter the rotation above it.
     */
    private static void apply(Target target, RenderPart part, ChannelValues values, Quaternionf socketOrientation, boolean mirrored) {
        // The product of every rotation written so far, in the order written; applySteps inverts
        // it for anchored parts.
        Quaternionf accumulated = new Quaternionf();
        Target chain = new Target() {
            @Override
            public void translate(double x, double y, double z) {
                target.translate(x, y, z);
            }

            @Override
            public void rotate(Quaternionf rotation) {
                target.rotate(rotation);
                // Right-multiplying matches the order of post-multiplied target rotations.
                accumulated.mul(rotation);
            }
        };
        for (ChainLink link : part.chain()) {
            if (link instanceof ChainLink.Steps step) {
                applySteps(chain, step, values, socketOrientation, accumulated, mirrored);
            } else if (link instanceof ChainLink.Placement(Vec3 offset, Quaternionf orientation)) {
                chain.translate(offset.x, offset.y, offset.z);
                chain.rotate(orientation);
                // Undoes half the block so the child's model, authored in 0..1 block space, is
                // centered on the socket.
                chain.translate(-0.5, 0, -0.5);
            }
        }
    }

    /**
     * One part's own link: for an anchored part, first undoes the accumulated and socket
     * rotations and applies the anchor's tilt about the block's bottom center; then the
     * part's steps, last listed first.
     */
    private static void applySteps(Target target, ChainLink.Steps link, ChannelValues values, Quaternionf socketOrientation, Quaternionf accumulated, boolean mirrored) {
        ModulePart.Anchor anchor = link.part().anchor();
        if (anchor != null) {
            // Cancels all rotation above the part, including the socket's own orientation, so that
            // only the anchor's tilt remains about the base center.
            Quaternionf counter = new Quaternionf(accumulated).invert()
                .mul(new Quaternionf(socketOrientation).invert())
                .mul(anchor.orientation());
            target.translate(0.5, 0, 0.5);
            target.rotate(counter);
            target.translate(-0.5, 0, -0.5);
        }
        List<ModulePart.Step> steps = link.part().steps();
        for (int i = steps.size() - 1; i >= 0; i--) {
            applyStep(target, steps.get(i), link.channelPrefix(), values, mirrored);
        }
    }

    /** Applies one step, reading its channel under {@code channelPrefix}. */
    private static void applyStep(Target target, ModulePart.Step step, String channelPrefix, ChannelValues values, boolean mirrored) {
        // Only the Rotate and Slide branches assign this; Translate never reads a channel.
        float magnitude;
        if (step instanceof ModulePart.Step.Translate translate) {
            Vec3 by = translate.by();
            target.translate(by.x, by.y, by.z);
        } else if (step instanceof ModulePart.Step.Rotate rotate) {
            if (rotate.mirroredOnly() && !mirrored) {
                return;
            }
            // Fixed rotations count as one unit, so degreesPerStep is their full angle.
            magnitude = rotate.channel() == null ? 1f : values.valueOf(channelPrefix + rotate.channel());
            // A zero angle is skipped rather than writing an identity rotation; this also leaves
            // accumulated unchanged.
            if (magnitude == 0f || rotate.degreesPerStep() == 0f) {
                return;
            }
            Vec3 pivot = rotate.pivot();
            // Normalized because rotationAxis expects a unit axis; a zero axis would give NaN
            // components.
            Vec3 axis = rotate.axis().normalize();
            // A mirrored channel-driven spin turns the other way, unless its axis is mirror-invariant.
            if (mirrored && rotate.channel() != null && !rotate.mirrorInvariant()) {
                // Flipping Y and Z keeps X, which reverses the spin direction under the mirror
                // across X; fixed rotations keep their axis.
                axis = new Vec3(axis.x, -axis.y, -axis.z);
            }
            // The translate, rotate, translate back pattern spins about the pivot instead of the
            // origin.
            target.translate(pivot.x, pivot.y, pivot.z);
            target.rotate(new Quaternionf().rotationAxis(
                (float) Math.toRadians(magnitude * rotate.degreesPerStep()),
                (float) axis.x, (float) axis.y, (float) axis.z));
            target.translate(-pivot.x, -pivot.y, -pivot.z);
        } else {
            // The only remaining step type is Slide.
            ModulePart.Step.Slide slide = (ModulePart.Step.Slide) step;
            magnitude = values.valueOf(channelPrefix + slide.channel());
            if (magnitude == 0f) {
                return;
            }
            Vec3 perStep = slide.perStep();
            if (mirrored) {
                // Only X is flipped, matching the mirror across X; for example (0.1, 0, 0) slides
                // by -0.1 per unit.
                perStep = new Vec3(-perStep.x, perStep.y, perStep.z);
            }
            // The offset scales linearly: a value of 3 with a perStep of (0, 0.0625, 0) moves the
            // part up 0.1875.
            target.translate(magnitude * perStep.x, magnitude * perStep.y, magnitude * perStep.z);
        }
    }

    private ModulePartRender() {
    }
}
