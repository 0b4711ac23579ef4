// Stand-in for Minecraft's KeyboardHandler: the harness feeds key presses and typed characters as GLFW would; they reach the open screen or, with no screen, the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** {@code action} is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        // The window handle is ignored here, while Minecraft drops key events from any window but
        // its own.
        if (action == GLFW.GLFW_RELEASE) InputConstants.HELD_KEYS.remove(key);
        else InputConstants.HELD_KEYS.add(key);
        InputConstants.Key input = InputConstants.getKey(key, scancode);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) screen.keyReleased(key, scancode, modifiers);
            else screen.keyPressed(key, scancode, modifiers);
        }
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(input, false);
        } else if (action == GLFW.GLFW_PRESS && screen == null && minecraft.screen == null) {
            KeyMapping.set(input, true);
            KeyMapping.click(input);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
    }
}
