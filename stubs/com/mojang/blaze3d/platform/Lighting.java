// Stand-in for Minecraft's Lighting: light setup calls do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}

    public static void setupForFlatItems() {}
}
