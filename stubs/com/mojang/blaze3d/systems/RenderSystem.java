// Stand-in for Minecraft's RenderSystem: GL state calls do nothing; the shader and textures asked for are kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    public static void enableBlend() {}

    public static void defaultBlendFunc() {}

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    /**
     * Units outside 0–11 throw here; Minecraft ignores them.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    public static void setShaderColor(float r, float g, float b, float a) {}
}
