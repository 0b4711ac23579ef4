// Stand-in for Minecraft's BufferUploader: drawing does nothing here; counts the meshes drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int drawnMeshes;

    public static void drawWithShader(MeshData mesh) {
        drawnMeshes++;
        mesh.close();
    }
}
