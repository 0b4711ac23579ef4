// Stand-in for Minecraft's MeshData: what a BufferBuilder built (only its vertex count is kept).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;

    public MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    /**
     * Minecraft's frees native buffers here.
     */
    @Override
    public void close() {
    }
}
