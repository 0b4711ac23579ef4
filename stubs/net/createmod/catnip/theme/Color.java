// Stand-in for Catnip's Color: a packed colour value and a channel blend.
package net.createmod.catnip.theme;

public class Color {
    private final int value;

    public Color(int value) {
        this.value = value;
    }

    public int getRGB() {
        return value;
    }

    /** Blends each 8-bit channel (alpha included) from {@code color1} at 0 to {@code color2} at 1. */
    public static int mixColors(int color1, int color2, float w) {
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (color1 >>> shift) & 0xFF;
            int b = (color2 >>> shift) & 0xFF;
            out |= (Math.round(a + (b - a) * w) & 0xFF) << shift;
        }
        return out;
    }
}
