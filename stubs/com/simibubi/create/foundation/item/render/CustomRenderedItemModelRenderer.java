// Stand-in for Create's CustomRenderedItemModelRenderer: an item renderer that hands its subclass the item's
// wrapped model and a partial-model renderer.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRenderedItemModelRenderer extends BlockEntityWithoutLevelRenderer {

    /** The item model the stand-in renders with when no baked one is known. */
    public static BakedModel fallbackModel = BakedModel.EMPTY;

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer,
            int light, int overlay) {
        // The item's baked model as the model manager holds it (wrapped by the mod at baking), else the fallback.
        BakedModel baked = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(
                net.minecraft.client.resources.model.ModelResourceLocation.inventory(
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())));
        // Wraps an empty model instead of failing, while Create casts the item's model, so other
        // model types throw.
        CustomRenderedItemModel mainModel = baked instanceof CustomRenderedItemModel custom ? custom
                : new CustomRenderedItemModel(fallbackModel);
        PartialItemModelRenderer renderer = PartialItemModelRenderer.of(stack, transformType, ms, buffer, overlay);
        ms.pushPose();
        ms.translate(0.5F, 0.5F, 0.5F);
        render(stack, mainModel, renderer, transformType, ms, buffer, light, overlay);
        ms.popPose();
    }

    protected abstract void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
            ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay);
}
