// Stand-in for Create's BakedQuadHelper: reads and writes vertex positions and normals in a quad's int data
// (block vertex format: 8 ints per vertex — x, y, z as float bits at 0-2, packed normal at 7).
package com.simibubi.create.foundation.model;

import net.minecraft.world.phys.Vec3;

public class BakedQuadHelper {
    public static final int VERTEX_STRIDE = 8;
    public static final int X_OFFSET = 0, Y_OFFSET = 1, Z_OFFSET = 2, NORMAL_OFFSET = 7;

    public static Vec3 getXYZ(int[] vertexData, int vertex) {
        int i = vertex * VERTEX_STRIDE;
        return new Vec3(Float.intBitsToFloat(vertexData[i + X_OFFSET]), Float.intBitsToFloat(vertexData[i + Y_OFFSET]),
                Float.intBitsToFloat(vertexData[i + Z_OFFSET]));
    }

    public static void setXYZ(int[] vertexData, int vertex, Vec3 xyz) {
        int i = vertex * VERTEX_STRIDE;
        vertexData[i + X_OFFSET] = Float.floatToRawIntBits((float) xyz.x);
        vertexData[i + Y_OFFSET] = Float.floatToRawIntBits((float) xyz.y);
        vertexData[i + Z_OFFSET] = Float.floatToRawIntBits((float) xyz.z);
    }

    public static Vec3 getNormalXYZ(int[] vertexData, int vertex) {
        int packed = vertexData[vertex * VERTEX_STRIDE + NORMAL_OFFSET];
        return new Vec3(((byte) packed) / 127.0, ((byte) (packed >> 8)) / 127.0, ((byte) (packed >> 16)) / 127.0);
    }

    public static void setNormalXYZ(int[] vertexData, int vertex, Vec3 normal) {
        int i = vertex * VERTEX_STRIDE + NORMAL_OFFSET;
        int x = ((byte) Math.round(normal.x * 127)) & 0xFF;
        int y = ((byte) Math.round(normal.y * 127)) & 0xFF;
        int z = ((byte) Math.round(normal.z * 127)) & 0xFF;
        vertexData[i] = (vertexData[i] & 0xFF000000) | (z << 16) | (y << 8) | x;
    }
}
