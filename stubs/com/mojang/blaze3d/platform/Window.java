// Stand-in for Minecraft's Window: a window size and GUI scale the harness may change; no real window exists.
package com.mojang.blaze3d.platform;

public class Window {
    /** A non-null handle for calls that want one; GLFW is never initialised here, so it is never dereferenced. */
    public static final long HANDLE = 1L;

    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    public long getWindow() {
        return HANDLE;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
