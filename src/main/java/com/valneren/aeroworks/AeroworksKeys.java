package com.valneren.aeroworks;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** Aeroworks's key mappings (client only). */
public final class AeroworksKeys {

    /** Held while controlling a console: the view turns freely and mouse axes and scroll stay idle. */
    public static final KeyMapping FREE_CAMERA = new KeyMapping("key.aeroworks.free_camera",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, "key.categories.aeroworks");

    private AeroworksKeys() {
    }

    /**
     * Called from the mod bus, so the mapping appears in the controls screen and its binding is
     * saved.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(FREE_CAMERA);
    }

    public static boolean isFreeCameraHeld() {
        return FREE_CAMERA.isDown();
    }

    /** Whether {@code key} is the one the free-camera mapping is bound to. */
    public static boolean isFreeCameraKey(InputConstants.Key key) {
        // Compares against the current binding, so a rebound key is followed; the default is left
        // Alt.
        return FREE_CAMERA.getKey().equals(key);
    }
}
