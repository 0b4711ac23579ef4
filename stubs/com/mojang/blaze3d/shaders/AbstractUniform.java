// Stand-in for Minecraft's AbstractUniform: a shader uniform that just keeps the last values set.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private float[] values = new float[0];

    /**
     * Minecraft's AbstractUniform ignores sets; these keep values.
     */
    public void set(float x) {
        values = new float[] {x};
    }

    public void set(float x, float y) {
        values = new float[] {x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[] {x, y, z, w};
    }

    public void set(int x) {
        values = new float[] {x};
    }

    /** The values last set. */
    public float[] values() {
        return values;
    }
}
