// Stand-in for NeoForge's QuadTransformers: ready-made quad transformers (full-bright light).
package net.neoforged.neoforge.client.model;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    /** Sets every vertex's packed light to full block and sky light (emissive). */
    public static IQuadTransformer settingMaxEmissivity() {
        return settingEmissivity(15);
    }

    public static IQuadTransformer settingEmissivity(int emissivity) {
        // No 0 to 15 range check in this stub; NeoForge rejects other values.
        int packed = (emissivity << 4) | (emissivity << 20);
        return quad -> {
            int[] vertices = quad.getVertices();
            for (int i = 0; i + IQuadTransformer.STRIDE <= vertices.length; i += IQuadTransformer.STRIDE)
                vertices[i + IQuadTransformer.UV2] = packed;
        };
    }
}
