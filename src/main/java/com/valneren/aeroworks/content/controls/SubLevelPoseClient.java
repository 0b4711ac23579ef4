package com.valneren.aeroworks.content.controls;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Translates a pose stack to a point, following the Sable {@link ClientSubLevel} that contains the anchor
 * block entity, if any.
 */
public final class SubLevelPoseClient {

    private SubLevelPoseClient() {}

    /** Translates to {@code (x, y, z)} relative to {@code camera}. If {@code anchor} sits in a sub-level, the
     *  point is first transformed by its render pose and the pose's orientation is applied as well. */
    public static void translateTo(PoseStack ms, BlockEntity anchor, double x, double y, double z, Vec3 camera, float partialTicks) {
        // Block entities outside any sub-level fall through to a plain camera-relative
        // translation.
        ClientSubLevel subLevel = Sable.HELPER.getContainingClient(anchor);
        if (subLevel == null) {
            ms.translate(x - camera.x, y - camera.y, z - camera.z);
            return;
        }
        Pose3dc pose = subLevel.renderPose(partialTicks);
        // The point is mapped into world space through the sub-level's interpolated pose before
        // the camera offset is removed.
        Vec3 world = pose.transformPosition(new Vec3(x, y, z));
        ms.translate(world.x - camera.x, world.y - camera.y, world.z - camera.z);
        // The rotation comes after the translation, so content rendered afterwards turns about the
        // translated point and matches the sub-level's orientation. The orientation is copied into
        // a new quaternion before it is passed to mulPose.
        ms.mulPose(new Quaternionf(pose.orientation()));
    }
}
