// Stand-in for Minecraft's TextureAtlasSprite: a named region (u0..u1, v0..v1) of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlas = atlas;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** The atlas u at {@code progress} (0..1) across the sprite. */
    public float getU(float progress) {
        return u0 + (u1 - u0) * progress;
    }

    public float getV(float progress) {
        return v0 + (v1 - v0) * progress;
    }
}
