/*
 * Renders the stepper servo without instancing: two indicator bars tinted by the smoothed right
 * and left redstone values, and a fixed dot model. The two half-shafts are drawn here only where
 * Flywheel visualization is unavailable. applyOrientationRotation turns the indicator models to
 * the block's ORIENTATION and FACING. The shafts lie along FACING's axis and are spun by the
 * angles from MechanicalServoRenderer, built from the same inputs MechanicalServoVisual passes.
 */
package com.valneren.aeroworks.content.servo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valneren.aeroworks.AeroworksPartialModels;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class StepperServoRenderer extends SafeBlockEntityRenderer<StepperServoBlockEntity> {
    public static final int REDSTONE_OFF = 0xFF560101;
    private static final int REDSTONE_ON = 0xFFCD0000;

    public StepperServoRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(StepperServoBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        renderIndicators(be, partialTicks, ms, buffer, light);

        // Indicators are drawn either way; with visualization support the shafts are skipped here.
        if (VisualizationManager.supportsVisualization(be.getLevel()))
            return;

        // The shaft axis follows FACING's axis, and both ends are drawn from it.
        Direction facing = be.getBlockState().getValue(StepperServoBlock.FACING);
        Direction.Axis axis = facing.getAxis();
        Direction positiveFace = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        Direction negativeFace = positiveFace.getOpposite();

        Direction sourceFacing = be.hasSource() ? be.getSourceFacing() : null;
        float controlledAngle = be.getInterpolatedAngle(partialTicks);
        // getAngleForBe returns radians, converted so shaftAngleDegrees receives degrees as in the
        // instanced path.
        float networkAngleDeg = (float) Math.toDegrees(KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));

        VertexConsumer vb = buffer.getBuffer(RenderType.cutout());
        renderShaft(ms, vb, be, positiveFace, sourceFacing, controlledAngle, networkAngleDeg, light);
        renderShaft(ms, vb, be, negativeFace, sourceFacing, controlledAngle, networkAngleDeg, light);
    }

    private static void renderIndicators(StepperServoBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light) {
        BlockState state = be.getBlockState();
        Direction facing = state.getValue(StepperServoBlock.FACING);
        Direction orientation = state.getValue(StepperServoBlock.ORIENTATION);
        VertexConsumer vb = buffer.getBuffer(RenderType.cutout());

        // Right bar (unmirrored), then left bar (mirrored 180° about UP after placement so it hugs the opposite side).
        renderIndicatorSide(ms, vb, be, facing, orientation, false, be.clientRightSignalAt(partialTicks), light);
        renderIndicatorSide(ms, vb, be, facing, orientation, true, be.clientLeftSignalAt(partialTicks), light);

        // The dots are drawn once and left untinted.
        SuperByteBuffer dots = CachedBuffers.partial(AeroworksPartialModels.STEPPER_SERVO_SIDE_DOTS, state);
        applyOrientationRotation(dots, facing, orientation);
        dots.light(light).renderInto(ms, vb);
    }

    private static void renderIndicatorSide(PoseStack ms, VertexConsumer vb, StepperServoBlockEntity be, Direction facing, Direction orientation, boolean mirror, float fraction, int light) {
        // Each call fetches the cached partial and adds its own transforms before rendering.
        SuperByteBuffer strip = CachedBuffers.partial(AeroworksPartialModels.STEPPER_SERVO_INDICATOR, be.getBlockState());
        applyOrientationRotation(strip, facing, orientation);
        if (mirror)
            strip.rotateCentered(Mth.PI, Direction.UP);
        // A fraction of 0 gives REDSTONE_OFF and 1 gives the on colour, mixed in between; e.g.
        // strength 6 arrives as 0.4.
        strip.color(redstoneTint(fraction)).light(light).renderInto(ms, vb);
    }

    private static void applyOrientationRotation(SuperByteBuffer buffer, Direction facing, Direction orientation) {
        // NORTH, the default, needs no yaw; EAST, SOUTH and WEST turn -90°, 180° and +90° about
        // UP.
        switch (orientation) {
            case EAST -> buffer.rotateCentered(-Mth.HALF_PI, Direction.UP);
            case SOUTH -> buffer.rotateCentered(Mth.PI, Direction.UP);
            case WEST -> buffer.rotateCentered(Mth.HALF_PI, Direction.UP);
            default -> {
            }
        }
        // An UP or DOWN facing then tips the model ±90° about EAST, and horizontal facings add
        // nothing. The two rotations don't commute, so their order matters.
        if (facing == Direction.UP)
            buffer.rotateCentered(Mth.HALF_PI, Direction.EAST);
        else if (facing == Direction.DOWN)
            buffer.rotateCentered(-Mth.HALF_PI, Direction.EAST);
    }

    private static int redstoneTint(float fraction) {
        return Color.mixColors(REDSTONE_OFF, REDSTONE_ON, fraction);
    }

    private static void renderShaft(PoseStack ms, VertexConsumer vb, StepperServoBlockEntity be, Direction face, Direction sourceFacing, float controlledAngle, float networkAngleDeg, int light) {
        SuperByteBuffer shaft = CachedBuffers.partial(AllPartialModels.SHAFT_HALF, be.getBlockState());
        // Translates to the block centre, orients to the face, spins about local Z by the per-face
        // angle and translates back, so the spin pivots on the centre; e.g. 90° is a quarter turn.
        shaft.translate(0.5f, 0.5f, 0.5f)
                .rotate(MechanicalServoRenderer.orientationFor(face))
                .rotateZDegrees(MechanicalServoRenderer.shaftAngleDegrees(face, sourceFacing, controlledAngle, networkAngleDeg))
                .translate(-0.5f, -0.5f, -0.5f)
                .light(light)
                .renderInto(ms, vb);
    }
}
