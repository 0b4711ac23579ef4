// Stand-in for Catnip's AABBOutline: an outlined box with its colour and line width; drawing records the last box and pose.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

public class AABBOutline {
    protected final Vector4f colorTemp = new Vector4f();
    protected AABB bb;
    private final OutlineParams params = new OutlineParams();

    public AABBOutline(AABB bb) {
        this.bb = bb;
    }

    public OutlineParams getParams() {
        return params;
    }

    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        if (params.getLineWidth() == 0) return;
        params.loadColor(colorTemp);
        renderBox(ms, buffer, camera, bb, colorTemp, 0xF000F0, false);
    }

    /** The last box drawn and the pose it was drawn with (camera-relative, as the game draws it). */
    public AABB drawnBox;
    public org.joml.Matrix4f drawnPose;

    protected void renderBox(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, AABB box, Vector4f color,
                             int lightmap, boolean disableLineNormals) {
        // Records the camera-relative box and a copy of the pose instead of drawing the lines, as
        // Catnip's does.
        drawnBox = box.move(-camera.x, -camera.y, -camera.z);
        drawnPose = new org.joml.Matrix4f(ms.last().pose());
    }

    public static class OutlineParams {
        private int color = 0xFFFFFF;
        private float alpha = 1;
        private float lineWidth = 1 / 32f;

        public OutlineParams colored(int rgb) {
            color = rgb & 0xFFFFFF;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            lineWidth = width;
            return this;
        }

        public int getColor() {
            return color;
        }

        public float getLineWidth() {
            return lineWidth;
        }

        /** Writes the colour as RGBA fractions. */
        public void loadColor(Vector4f out) {
            out.set(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, alpha);
        }
    }
}
