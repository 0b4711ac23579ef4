/*
 * Client renderer for the servo block entity: it always draws the indicator model tinted by the
 * client-side redstone level, and draws the two shaft halves itself only when Flywheel
 * visualization is not supported for the level. Each half shaft is oriented toward one face on the
 * block's axis and spun about the block centre; shaftAngleDegrees picks the spin, giving the face
 * toward the power source the network rotation and the other face the servo's own interpolated
 * angle.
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

import org.joml.Quaternionf;

/**
 * Renders the servo's two shaft halves and its redstone-tinted indicator.
 */
public class MechanicalServoRenderer
        extends SafeBlockEntityRenderer<MechanicalServoBlockEntity> {

    /**
     * Fully opaque dark red for no signal and bright red for full signal; the indicator tint
     * blends between them.
     */
    private static final int REDSTONE_OFF = 0xFF560101;
    private static final int REDSTONE_ON  = 0xFFCD0000;

    public MechanicalServoRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(MechanicalServoBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        renderIndicator(be, partialTicks, ms, buffer, light);

        // When visualization is supported the method stops after the indicator and draws no
        // shafts.
        if (VisualizationManager.supportsVisualization(be.getLevel()))
            return;

        Direction.Axis axis = be.getBlockState().getValue(MechanicalServoBlock.AXIS);
        Direction positiveFace = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        Direction negativeFace = positiveFace.getOpposite();
        // No source gives null, which matches neither face, so both halves follow the controlled
        // angle.
        Direction sourceFacing = be.hasSource() ? be.getSourceFacing() : null;
        float controlledAngle = be.getInterpolatedAngle(partialTicks);
        // getAngleForBe yields radians here, converted to degrees to match the controlled angle.
        float networkAngleDeg = (float) Math.toDegrees(
                KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));

        VertexConsumer vb = buffer.getBuffer(RenderType.cutout());
        renderShaft(ms, vb, be, positiveFace, sourceFacing, controlledAngle, networkAngleDeg, light);
        renderShaft(ms, vb, be, negativeFace, sourceFacing, controlledAngle, networkAngleDeg, light);
    }

    private static void renderShaft(PoseStack ms, VertexConsumer vb, MechanicalServoBlockEntity be,
                                    Direction face, Direction sourceFacing,
                                    float controlledAngle, float networkAngleDeg, int light) {
        // Translate to the block centre, orient toward the face, spin about the local Z axis, then
        // translate back, so both turns pivot on the block centre.
        CachedBuffers.partial(AllPartialModels.SHAFT_HALF, be.getBlockState())
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(orientationFor(face))
                .rotateZDegrees(shaftAngleDegrees(face, sourceFacing, controlledAngle, networkAngleDeg))
                .translate(-0.5f, -0.5f, -0.5f)
                .light(light)
                .renderInto(ms, vb);
    }

    static float shaftAngleDegrees(Direction face, Direction sourceFacing, float controlledAngle, float networkAngleDeg) {
        // Example on the X axis with the source to the WEST: EAST gives −controlled, while WEST,
        // being the source and a negative face, gives −network. Without a source, EAST gives
        // −controlled and WEST +controlled.
        float base = (face == sourceFacing) ? networkAngleDeg : -controlledAngle;
        return face.getAxisDirection() == Direction.AxisDirection.NEGATIVE ? -base : base;
    }

    private static void renderIndicator(MechanicalServoBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light) {
        Direction.Axis axis = be.getBlockState().getValue(MechanicalServoBlock.AXIS);

        SuperByteBuffer indicator = CachedBuffers.partial(AeroworksPartialModels.MECHANICAL_SERVO_INDICATOR, be.getBlockState());
        // Lays the indicator along the block's axis before tinting.
        applyAxisRotation(indicator, axis);
        indicator.color(redstoneTint(be.clientSignalAt(partialTicks)))
                 .light(light)
                 .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    private static void applyAxisRotation(SuperByteBuffer buffer, Direction.Axis axis) {
        float halfPi = (float) Math.PI / 2;
        // Y turns the model a quarter turn about east and X a quarter turn about up; Z matches no
        // case and leaves the model unrotated.
        switch (axis) {
            case Y -> buffer.rotateCentered(halfPi, Direction.EAST);
            case X -> buffer.rotateCentered(halfPi, Direction.UP);
        }
    }

    private static int redstoneTint(float fraction) {
        // Fraction 0 gives REDSTONE_OFF and 1 gives REDSTONE_ON.
        return Color.mixColors(REDSTONE_OFF, REDSTONE_ON, fraction);
    }

    /**
     * SOUTH keeps the model's own orientation; each other face is a quarter or half turn about X
     * or Y from it.
     */
    static Quaternionf orientationFor(Direction facing) {
        float halfPi = (float) Math.PI / 2;
        return switch (facing) {
            case UP -> new Quaternionf().rotateX(-halfPi);
            case DOWN -> new Quaternionf().rotateX(halfPi);
            case NORTH -> new Quaternionf().rotateY((float) Math.PI);
            case SOUTH -> new Quaternionf();
            case EAST -> new Quaternionf().rotateY(halfPi);
            case WEST -> new Quaternionf().rotateY(-halfPi);
        };
    }
}
