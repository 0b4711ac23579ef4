// Stand-in for Minecraft's VertexConsumer: takes vertex data and, unless an implementation says otherwise, drops it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /**
     * These base setters drop their data by default here; in Minecraft they are abstract, so each
     * consumer implements them.
     */
    default VertexConsumer addVertex(float x, float y, float z) { return this; }

    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    default VertexConsumer setUv(float u, float v) { return this; }

    default VertexConsumer setNormal(float x, float y, float z) { return this; }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(n.x(), n.y(), n.z());
    }
}
