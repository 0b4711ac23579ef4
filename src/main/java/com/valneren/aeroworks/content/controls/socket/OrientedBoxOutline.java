package com.valneren.aeroworks.content.controls.socket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valneren.aeroworks.content.controls.SubLevelPoseClient;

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
 * An {@link AABBOutline} drawn in a local frame: the box is placed at the anchor block's position
 * offset by the frame's translation and rotated by the frame's rotation, via
 * {@code SubLevelPoseClient.translateTo}.
 */
public class OrientedBoxOutline extends AABBOutline {

  private final Matrix4f frame;
  private final AABB localBounds;
  private final BlockEntity anchor;

  public OrientedBoxOutline(final AABB localBounds, final Matrix4f frame, final BlockEntity anchor) {
    super(localBounds);
    this.localBounds = localBounds;
    this.frame = frame;
    this.anchor = anchor;
  }

  public void render(
        final PoseStack ms,
        final SuperRenderTypeBuffer buffer,
        final Vec3 camera,
        final float pt) {
    // A zero line width means nothing would be drawn, so the method returns before touching the
    // pose stack.
    if (getParams().getLineWidth() == 0)
      return;
    getParams().loadColor(this.colorTemp);

    // Translate to the anchor's position plus the frame offset, then apply the frame's rotation.
    Vector3f translation = frame.getTranslation(new Vector3f());
    Quaternionf rotation = frame.getNormalizedRotation(new Quaternionf());
    BlockPos pos = anchor.getBlockPos();
    // The push must stay paired with the pop below, or later renders inherit this transform.
    ms.pushPose();
    SubLevelPoseClient.translateTo(
        ms, anchor,
        pos.getX() + translation.x,
        pos.getY() + translation.y,
        pos.getZ() + translation.z,
        camera, pt);
    // The rotation is applied after the translation, so the box rotates about the frame origin
    // rather than the block corner.
    ms.mulPose(rotation);
    // The box is drawn at the origin because the pose already holds the placement, and full
    // brightness keeps the outline unaffected by world light.
    renderBox(ms, buffer, Vec3.ZERO, this.localBounds, this.colorTemp, LightTexture.FULL_BRIGHT, false);
    ms.popPose();
  }
}
