// Stand-in for Flywheel's PartialModel: a model id made before models load; keeps every one made, baked model set by the host.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    /** Every partial made, in order. */
    public static final List<PartialModel> ALL = new CopyOnWriteArrayList<>();

    private final ResourceLocation modelLocation;
    private BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    /**
     * Repeats make new entries here; Flywheel's of reuses one per location.
     */
    public static PartialModel of(ResourceLocation modelLocation) {
        PartialModel made = new PartialModel(modelLocation);
        ALL.add(made);
        return made;
    }

    public ResourceLocation modelLocation() {
        return modelLocation;
    }

    /** The baked model, or null until the host sets one. */
    public BakedModel get() {
        return bakedModel;
    }

    public void set(BakedModel model) {
        this.bakedModel = model;
    }

    @Override
    public String toString() {
        return "PartialModel[" + modelLocation + "]";
    }
}
