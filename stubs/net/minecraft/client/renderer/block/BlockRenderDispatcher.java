// Stand-in for Minecraft's BlockRenderDispatcher: a block state's model comes from the model manager; without one it is a plain unit cube (one quad per face).
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    /**
     * This sprite spans the whole atlas (u and v both 0 to 1), so each cube face maps the entire
     * atlas; in the game, an atlas sprite covers only its own region of the atlas.
     */
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite(
        ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"),
        ResourceLocation.withDefaultNamespace("missingno"), 0f, 1f, 0f, 1f);
    /** The unit cube model (the missing model). */
    public static final BakedModel CUBE = new CubeModel();

    public BakedModel getBlockModel(BlockState state) {
        return Minecraft.getInstance().getModelManager().getModel(BlockModelShaper.stateToModelLocation(state));
    }

    private static final class CubeModel implements BakedModel {
        private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);

        CubeModel() {
            for (Direction d : Direction.values()) faces.put(d, List.of(face(d)));
        }

        /** The face on side {@code d}: four vertices of x, y, z, colour, u, v, light, normal. */
        private static BakedQuad face(Direction d) {
            int sx = d.getStepX(), sy = d.getStepY(), sz = d.getStepZ();
            float[][] corners = new float[4][];
            float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            for (int i = 0; i < 4; i++) {
                float a = uv[i][0], b = uv[i][1];
                corners[i] = sx != 0 ? new float[] {sx > 0 ? 1 : 0, 1 - b, sx > 0 ? 1 - a : a}
                    : sy != 0 ? new float[] {a, sy > 0 ? 1 : 0, sy > 0 ? b : 1 - b}
                    : new float[] {sz > 0 ? a : 1 - a, 1 - b, sz > 0 ? 1 : 0};
            }
            int normal = ((sx * 127) & 0xFF) | ((sy * 127) & 0xFF) << 8 | ((sz * 127) & 0xFF) << 16;
            int[] data = new int[32];
            for (int i = 0; i < 4; i++) {
                int o = i * 8;
                data[o] = Float.floatToRawIntBits(corners[i][0]);
                data[o + 1] = Float.floatToRawIntBits(corners[i][1]);
                data[o + 2] = Float.floatToRawIntBits(corners[i][2]);
                data[o + 3] = -1;
                data[o + 4] = Float.floatToRawIntBits(SPRITE.getU(uv[i][0]));
                data[o + 5] = Float.floatToRawIntBits(SPRITE.getV(uv[i][1]));
                data[o + 6] = 0;
                data[o + 7] = normal;
            }
            return new BakedQuad(data, -1, d, SPRITE, true);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
            return side == null ? List.of() : faces.get(side);
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return SPRITE;
        }
    }
}
