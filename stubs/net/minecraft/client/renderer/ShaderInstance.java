// Stand-in for Minecraft's ShaderInstance: no GPU program; reads shaders/core/<name>.json and its vertex and fragment
// programs (failing like the game when one is missing) and keeps the values set on its declared uniforms.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    /** Reads the shader definition and opens both programs; IOException when a file is missing or unreadable. */
    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
        JsonObject json;
        try (InputStream in = resources.open(name.withPath("shaders/core/" + name.getPath() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader definition " + name, e);
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            if (!json.has(stage)) throw new IOException("Shader " + name + " has no " + stage + " program");
            ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
            String ext = stage.equals("vertex") ? ".vsh" : ".fsh";
            resources.open(program.withPath("shaders/core/" + program.getPath() + ext)).close();
        }
        if (json.has("uniforms"))
            for (JsonElement u : json.getAsJsonArray("uniforms"))
                uniforms.put(u.getAsJsonObject().get("name").getAsString(), new AbstractUniform());
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The declared uniform, or null when the definition declares none of that name. */
    public AbstractUniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** The declared uniform, or a throwaway one when it is not declared (as the game does). */
    public AbstractUniform safeGetUniform(String uniformName) {
        AbstractUniform uniform = uniforms.get(uniformName);
        return uniform != null ? uniform : new AbstractUniform();
    }

    /**
     * Does nothing here, while the game's clear() unbinds the shader program and its sampler
     * textures.
     */
    public void clear() {
    }
}
