// Stand-in for Create's KineticBlockEntityRenderer: draws a kinetic block's model turned by its network angle
// (drawing is recorded by SuperByteBuffer, not shown).
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntityRenderer<T extends KineticBlockEntity> extends SafeBlockEntityRenderer<T> {

    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = getRenderedBlockState(be);
        SuperByteBuffer model = getRotatedModel(be, state);
        if (model == null || !(state.getBlock() instanceof IRotate rotate)) return;
        Direction.Axis axis = rotate.getRotationAxis(state);
        model.rotateCentered(getAngleForBe(be, be.getBlockPos(), axis), Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE))
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    protected BlockState getRenderedBlockState(T be) {
        return be.getBlockState();
    }

    /** The model to turn; none by default. */
    protected SuperByteBuffer getRotatedModel(T be, BlockState state) {
        return null;
    }

    /** The block's current rotation angle (radians) about the axis, from the render time and its speed. */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        float time = AnimationTickHolder.getTicks() + AnimationTickHolder.getPartialTicks();
        // No per-position offset is added here; Create adds one so neighbouring gears mesh.
        float angle = (time * be.getSpeed() * 3f / 10) % 360;
        return (float) (angle / 180 * Math.PI);
    }
}
