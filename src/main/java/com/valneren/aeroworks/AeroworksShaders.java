package com.valneren.aeroworks;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Owns Aeroworks's custom {@link ShaderInstance}s.
 *
 * Registered through {@link RegisterShadersEvent}; the registry hands the finished
 * instance to a consumer, which stores it in the matching field.
 */
public final class AeroworksShaders {

    /**
     * Volatile because the consumer writes it during shader reload while render code reads it; it
     * stays null until the first registration completes.
     */
    public static volatile ShaderInstance servoDial;

    private AeroworksShaders() {
    }

    public static void register(RegisterShadersEvent event) {
        // A missing or unreadable servo_dial shader raises IOException, which is rethrown
        // unchecked so the failure aborts loading instead of leaving the field null.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("aeroworks", "servo_dial"),
                            DefaultVertexFormat.POSITION_TEX),
                    shader -> servoDial = shader);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to register Aeroworks shaders", e);
        }
    }
}
