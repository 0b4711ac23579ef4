package com.valneren.aeroworks.content.controls.module;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders a module item assembled from its type's part models and its submodules, posed at rest and scaled to fit. A module without shanks, or with no
 * heads and no composed item model ({@link ModuleType#composedItemModel()}), renders like a plain item.
 */
public class ModuleItemRenderer extends CustomRenderedItemModelRenderer {

    /**
     * Parts are drawn from cached buffers keyed on a block state; the item has no block, so air is
     * passed as a fixed key.
     */
    private static final BlockState REFERENCE_STATE = Blocks.AIR.defaultBlockState();

    /** The item render is bind-free: every channel reads zero at rest. */
    private static final ModulePartRender.ChannelValues REST = id -> 0;

    private static final Quaternionf IDENTITY_QUATERNION = new Quaternionf();

    private static final float TARGET_EXTENT = 0.7f;

    @Override
    protected void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
        ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {

        var mounted = MountedModule.fromStack(stack);
        List<SocketType> shanks = mounted == null ? List.of() : mounted.type().shanks();

        // Falls back to the plain item model when there is no shank to root the assembly on, or
        // when it has no heads and its type doesn't build a composed model.
        if (mounted == null || shanks.isEmpty() || (mounted.heads().isEmpty() && !mounted.type().composedItemModel())) {
            renderer.render(model.getOriginalModel(), light);
            return;
        }

        // The assembly is always rooted on the first shank.
        List<ModulePartRender.RenderPart> parts = ModulePartRender.flatten(mounted, shanks.getFirst());

        /* Fit the assembly on its bounding box: center it, and one uniform scale keeps its proportions. */
        AABB bounds = assemblyBounds(parts);
        // No part has known bounds, so there is nothing to fit; the plain model is drawn instead.
        if (bounds == null) {
            renderer.render(model.getOriginalModel(), light);
            return;
        }

        double extent = Math.max(bounds.getXsize(), Math.max(bounds.getYsize(), bounds.getZsize()));
        // The longest side is scaled to 0.7: an assembly 1.4 wide gets a scale of 0.5. A flat box
        // of zero extent keeps a scale of 1, which avoids dividing by zero.
        float scale = extent <= 0 ? 1 : (float) (TARGET_EXTENT / extent);
        Vec3 center = bounds.getCenter();

        VertexConsumer vb = buffer.getBuffer(RenderType.cutout());
        ms.pushPose();
        // Scale is pushed before the translate, so the center is moved to the origin in model
        // units first and the scale then shrinks about that point.
        ms.scale(scale, scale, scale);
        ms.translate(-center.x, -center.y, -center.z);

        for (var part : parts) {
            PartialModel partial = ModulePartials.get(part.model());
            // A part with no registered partial model is skipped, though its bounds may still have
            // counted toward the fit.
            if (partial == null) continue;

            SuperByteBuffer partBuffer = CachedBuffers.partial(partial, REFERENCE_STATE);
            ModulePartRender.apply(partBuffer, part, REST, IDENTITY_QUATERNION, false);
            partBuffer.light(light).renderInto(ms, vb);
        }

        ms.popPose();
    }

    /** The union of every part's posed box, or null where no part has bounds. */
    private static @Nullable AABB assemblyBounds(List<ModulePartRender.RenderPart> parts) {
        Matrix4f base = new Matrix4f();
        AABB union = null;
        for (var part : parts) {
            AABB local = ModulePartials.localBounds(part.model());
            if (local == null) continue;
            // Bounds use the same rest pose and identity rotation as the drawing, so the fitted
            // box matches what is drawn.
            AABB posed = ModulePartials.transform(ModulePartRender.partMatrix(base, part, REST, IDENTITY_QUATERNION, false), local);
            union = union == null ? posed : union.minmax(posed);
        }
        return union;
    }

}
