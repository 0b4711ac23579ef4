// Stand-in for Minecraft's BufferUploader: drawing does nothing here; the mesh is closed.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
