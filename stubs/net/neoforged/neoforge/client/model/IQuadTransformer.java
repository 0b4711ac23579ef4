// Stand-in for NeoForge's IQuadTransformer: changes a baked quad's vertex data in place.
package net.neoforged.neoforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    /** Ints per vertex in a baked quad (position 3, color, uv 2, light, normal) and the light's index. */
    int STRIDE = 8;
    int UV2 = 6;

    void processInPlace(BakedQuad quad);

    default void processInPlace(List<BakedQuad> quads) {
        for (BakedQuad quad : quads) processInPlace(quad);
    }
}
