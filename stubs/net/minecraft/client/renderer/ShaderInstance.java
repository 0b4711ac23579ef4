// Stand-in for Minecraft's ShaderInstance: no GPU program; keeps the uniform values set on it.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    /** Declared to throw like the game's (which reads the shader files); nothing is read here. */
    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
    }

    public ResourceLocation getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return format;
    }

    public AbstractUniform safeGetUniform(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, n -> new AbstractUniform());
    }

    public void apply() {
    }

    public void clear() {
    }
}
