/*
 * Draws an outline box that is defined in a part's own space but shown moved and turned into that
 * part's pose beside an anchoring block entity. On each render, the frame matrix is split into a
 * translation and a rotation. The translation is added to the anchor's block position, the pose is
 * moved there and rotated, and the stored local box is drawn around the origin.
 */
package com.valneren.aeroworks.content.controls;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * An axis-aligned box, in a part's local space, drawn rotated into the part's
 * orientation ({@code frame}) relative to the anchoring block entity.
 */
public class OrientedBoxOutline extends AABBOutline {

    private final Matrix4f frame;
    private final AABB localBounds;
    private final BlockEntity anchor;

    public OrientedBoxOutline(AABB localBounds, Matrix4f frame, BlockEntity anchor) {
        super(localBounds);
        this.localBounds = localBounds;
        this.frame = frame;
        this.anchor = anchor;
    }

    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        // A zero line width hides the outline, so nothing is pushed or drawn.
        if (params.getLineWidth() == 0)
            return;
        params.loadColor(colorTemp);

        // Only the translation and the normalized rotation are taken from frame, so any scale the
        // matrix holds is dropped and localBounds is drawn at its own size.
        Vector3f translation = frame.getTranslation(new Vector3f());
        Quaternionf rotation = frame.getNormalizedRotation(new Quaternionf());
        BlockPos pos = anchor.getBlockPos();

        ms.pushPose();
        SubLevelPoseClient.translateTo(ms, anchor, (double) pos.getX() + translation.x,
                (double) pos.getY() + translation.y, (double) pos.getZ() + translation.z, camera, pt);
        ms.mulPose(rotation);
        // The box is drawn at Vec3.ZERO because the pose already carries both the position and the
        // rotation.
        renderBox(ms, buffer, Vec3.ZERO, localBounds, colorTemp, LightTexture.FULL_BRIGHT, false);
        ms.popPose();
    }
}
