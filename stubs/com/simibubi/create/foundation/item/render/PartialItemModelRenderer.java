// Stand-in for Create's PartialItemModelRenderer: draws baked models for an item renderer; records what it drew.
package com.simibubi.create.foundation.item.render;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class PartialItemModelRenderer {

    private final ItemStack stack;
    private final ItemDisplayContext transformType;
    private final PoseStack ms;
    private final MultiBufferSource buffer;
    private final int overlay;
    /** The models drawn, in order. */
    public final List<BakedModel> rendered = new ArrayList<>();

    public PartialItemModelRenderer(ItemStack stack, ItemDisplayContext transformType, PoseStack ms,
            MultiBufferSource buffer, int overlay) {
        this.stack = stack;
        this.transformType = transformType;
        this.ms = ms;
        this.buffer = buffer;
        this.overlay = overlay;
    }

    public static PartialItemModelRenderer of(ItemStack stack, ItemDisplayContext transformType, PoseStack ms,
            MultiBufferSource buffer, int overlay) {
        return new PartialItemModelRenderer(stack, transformType, ms, buffer, overlay);
    }

    public void render(BakedModel model, int light) {
        render(model, RenderType.cutout(), light);
    }

    public void render(BakedModel model, RenderType type, int light) {
        // Only records the model and draws nothing, ignoring type and light, unlike Create, which
        // renders the model's quads into the buffer.
        if (model != null) rendered.add(model);
    }
}
