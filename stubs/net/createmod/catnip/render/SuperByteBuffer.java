// Stand-in for Catnip's SuperByteBuffer: records the transforms, colour and light asked for; renderInto records the draw.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class SuperByteBuffer {
    /** The most recent draws (capped), for the host to read; clear it when you like. */
    public static final List<Drawn> RENDERED = Collections.synchronizedList(new ArrayList<>());
    private static final int MAX_RECORDED = 4096;

    /** A draw: the partial (null for a whole block), the state, the full matrix (pose x transforms), colour and light. */
    public record Drawn(PartialModel partial, BlockState state, Matrix4f matrix, int color, int light) {
    }

    public final PartialModel partial;
    public final BlockState state;
    public final Matrix4f transforms = new Matrix4f();
    public int color = 0xFFFFFFFF;
    public int light;

    public SuperByteBuffer(PartialModel partial, BlockState state) {
        this.partial = partial;
        this.state = state;
    }

    public SuperByteBuffer translate(float x, float y, float z) {
        transforms.translate(x, y, z);
        return this;
    }

    public SuperByteBuffer translate(double x, double y, double z) {
        return translate((float) x, (float) y, (float) z);
    }

    public SuperByteBuffer rotate(Quaternionf q) {
        transforms.rotate(q);
        return this;
    }

    public SuperByteBuffer rotateYDegrees(float degrees) {
        transforms.rotateY((float) Math.toRadians(degrees));
        return this;
    }

    public SuperByteBuffer rotateZDegrees(float degrees) {
        transforms.rotateZ((float) Math.toRadians(degrees));
        return this;
    }

    /** Rotates by {@code radians} about {@code axis}'s direction through the block centre. */
    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        float x = 0, y = 0, z = 0;
        switch (axis) {
            case EAST -> x = 1;
            case WEST -> x = -1;
            case UP -> y = 1;
            case DOWN -> y = -1;
            case SOUTH -> z = 1;
            case NORTH -> z = -1;
        }
        transforms.translate(.5f, .5f, .5f).rotate(new Quaternionf().rotationAxis(radians, x, y, z)).translate(-.5f, -.5f, -.5f);
        return this;
    }

    /** Packed RGB (alpha kept opaque unless given). */
    public SuperByteBuffer color(int rgb) {
        color = 0xFF000000 | (rgb & 0xFFFFFF);
        return this;
    }

    public SuperByteBuffer color(int r, int g, int b, int a) {
        color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
        return this;
    }

    public SuperByteBuffer light(int packedLight) {
        light = packedLight;
        return this;
    }

    /**
     * The consumer is ignored here: no vertices are written, and the draw is only added to
     * RENDERED with the pose times transforms. In Catnip this emits the model's vertices into the
     * consumer.
     */
    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        Matrix4f full = new Matrix4f(ms.last().pose()).mul(transforms);
        synchronized (RENDERED) {
            if (RENDERED.size() >= MAX_RECORDED) RENDERED.remove(0);
            RENDERED.add(new Drawn(partial, state, full, color, light));
        }
    }
}
