/*
 * Draws a stepper servo as two half-shaft instances, one on each face along the axis of its FACING
 * property. The constructor fixes both faces and their base orientations once, and creates both
 * instances from one shared instancer at the block's visual position. Each frame, beginFrame
 * gathers the source facing, the servo's interpolated angle and the network angle. It asks
 * MechanicalServoRenderer for each face's spin and applies that spin on top of the face's base
 * orientation. Light, crumbling and deletion act on the same two instances.
 */
package com.valneren.aeroworks.content.servo;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.OrientedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Renders the two shaft halves of a stepper servo, one on each face along its axis.
 */
public class StepperServoVisual extends AbstractBlockEntityVisual<StepperServoBlockEntity>
        implements SimpleDynamicVisual {

    private final OrientedInstance positiveShaft;
    private final OrientedInstance negativeShaft;
    private final Direction positiveFace;
    private final Direction negativeFace;
    private final Quaternionf positiveOrientation;
    private final Quaternionf negativeOrientation;

    /**
     * Scratch quaternion reused by both applyRotation calls each frame; it carries nothing between
     * calls because every use first resets it from a base orientation.
     */
    private final Quaternionf rotation = new Quaternionf();

    public StepperServoVisual(VisualizationContext ctx, StepperServoBlockEntity be, float partialTick) {
        super(ctx, be, partialTick);

        // Only the axis is kept, so both facings along one axis give the same pair of faces; the
        // faces are not re-read after construction.
        Direction.Axis axis = be.getBlockState().getValue(StepperServoBlock.FACING).getAxis();
        this.positiveFace = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        this.negativeFace = positiveFace.getOpposite();
        this.positiveOrientation = MechanicalServoRenderer.orientationFor(positiveFace);
        this.negativeOrientation = MechanicalServoRenderer.orientationFor(negativeFace);

        Instancer<OrientedInstance> instancer = instancerProvider()
                .instancer(InstanceTypes.ORIENTED, Models.partial(AllPartialModels.SHAFT_HALF));

        this.positiveShaft = instancer.createInstance()
                .position(getVisualPosition());
        this.negativeShaft = instancer.createInstance()
                .position(getVisualPosition());

        relight(positiveShaft, negativeShaft);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // Null means there is no source, and it is passed as is to shaftAngleDegrees for both
        // faces.
        Direction source = blockEntity.hasSource() ? blockEntity.getSourceFacing() : null;
        float controlledAngle = blockEntity.getInterpolatedAngle(context.partialTick());
        // getAngleForBe gives radians, so the value is converted to degrees to match the
        // degree-based angles that applyRotation receives.
        float networkAngleDeg = (float) Math.toDegrees(KineticBlockEntityRenderer
                .getAngleForBe(blockEntity, blockEntity.getBlockPos(), blockEntity.getBlockState().getValue(StepperServoBlock.FACING).getAxis()));

        applyRotation(positiveShaft, positiveOrientation,
                MechanicalServoRenderer.shaftAngleDegrees(positiveFace, source, controlledAngle, networkAngleDeg));
        applyRotation(negativeShaft, negativeOrientation,
                MechanicalServoRenderer.shaftAngleDegrees(negativeFace, source, controlledAngle, networkAngleDeg));
    }

    private void applyRotation(OrientedInstance shaft, Quaternionf orientation, float angleDeg) {
        // Applies the base orientation first, then spins about its local Z axis; for example, 90
        // degrees becomes about 1.571 radians. setChanged flags the instance so the new rotation
        // is used.
        rotation.set(orientation).rotateZ((float) Math.toRadians(angleDeg));
        shaft.rotation(rotation)
                .setChanged();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(positiveShaft, negativeShaft);
    }

    @Override
    public void collectCrumblingInstances(Consumer<@Nullable Instance> consumer) {
        consumer.accept(positiveShaft);
        consumer.accept(negativeShaft);
    }

    @Override
    protected void _delete() {
        positiveShaft.delete();
        negativeShaft.delete();
    }
}
