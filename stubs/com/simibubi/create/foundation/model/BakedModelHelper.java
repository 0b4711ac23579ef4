// Stand-in for Create's BakedModelHelper: cuts a quad's vertices to a box and moves them (a copy of the data).
package com.simibubi.create.foundation.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BakedModelHelper {

    /**
     * Ignores sprite and keeps texture coordinates, unlike Create, which rescales each cropped
     * vertex's UVs within the sprite.
     */
    public static int[] cropAndMove(int[] vertexData, TextureAtlasSprite sprite, AABB crop, Vec3 moveVec) {
        int[] data = vertexData.clone();
        int vertices = data.length / BakedQuadHelper.VERTEX_STRIDE;
        for (int vertex = 0; vertex < vertices; vertex++) {
            Vec3 p = BakedQuadHelper.getXYZ(data, vertex);
            Vec3 clamped = new Vec3(clamp(p.x, crop.minX, crop.maxX), clamp(p.y, crop.minY, crop.maxY),
                    clamp(p.z, crop.minZ, crop.maxZ));
            BakedQuadHelper.setXYZ(data, vertex, clamped.add(moveVec));
        }
        return data;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
