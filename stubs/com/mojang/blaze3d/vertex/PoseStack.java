// Stand-in for Minecraft's PoseStack: a real stack of pose/normal matrices (org.joml).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        stack.addLast(last().copy());
    }

    public void popPose() {
        // Refuses to pop the base entry; Minecraft's PoseStack removes it without a check, and
        // only a later call on the empty stack fails.
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1);
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float invCbrt = 1f / (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(invCbrt * ix, invCbrt * iy, invCbrt * iz);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        last().pose.mul(matrix);
        Matrix3f n = new Matrix3f(matrix);
        if (n.determinant() != 0) last().normal.mul(n.invert().transpose());
    }

    /** One stack entry: the position matrix and the normal matrix. */
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
