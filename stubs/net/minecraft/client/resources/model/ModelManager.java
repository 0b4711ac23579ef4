// Stand-in for Minecraft's ModelManager: the baked models the harness installed, by model location; unknown ones get the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public void setModels(Map<ModelResourceLocation, BakedModel> baked) {
        models.clear();
        models.putAll(baked);
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, getMissingModel());
    }

    /** A plain unit cube. */
    public BakedModel getMissingModel() {
        return BlockRenderDispatcher.CUBE;
    }
}
