/*
 * Draws the mechanical servo's two half-shafts as Flywheel instances and turns them every frame.
 * The constructor reads the block's AXIS once. It derives the positive and negative faces and
 * their base orientations, then creates both instances from one half-shaft instancer at the block
 * position. Each frame, beginFrame gathers the source facing, the servo's interpolated controlled
 * angle and the kinetic network angle, and asks MechanicalServoRenderer.shaftAngleDegrees for an
 * angle per face. applyRotation then spins each shaft about its local Z on top of its base
 * orientation. Lighting, crumbling and deletion act on both instances together.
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

public class MechanicalServoVisual extends AbstractBlockEntityVisual<MechanicalServoBlockEntity> implements SimpleDynamicVisual {
    private final OrientedInstance positiveShaft;
    private final OrientedInstance negativeShaft;

    /**
     * Faces along the block's axis, fixed from the block state at construction and reused every
     * frame.
     */
    private final Direction positiveFace;
    private final Direction negativeFace;

    private final Quaternionf positiveOrientation;
    private final Quaternionf negativeOrientation;

    /**
     * Scratch quaternion reused by applyRotation for both shafts, so no quaternion is allocated
     * per frame.
     */
    private final Quaternionf rotation = new Quaternionf();

    public MechanicalServoVisual(VisualizationContext ctx, MechanicalServoBlockEntity be, float pt) {
        super(ctx, be, pt);

        Direction.Axis axis = be.getBlockState().getValue(MechanicalServoBlock.AXIS);
        positiveFace = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        negativeFace = positiveFace.getOpposite();

        positiveOrientation = MechanicalServoRenderer.orientationFor(positiveFace);
        negativeOrientation = MechanicalServoRenderer.orientationFor(negativeFace);

        // One instancer serves both shafts because they share the half-shaft model; they differ
        // only through each instance's rotation.
        Instancer<OrientedInstance> halfShaftInstancer = instancerProvider().instancer(
                InstanceTypes.ORIENTED,
                Models.partial(AllPartialModels.SHAFT_HALF)
        );

        positiveShaft = halfShaftInstancer.createInstance().position(getVisualPosition());
        negativeShaft = halfShaftInstancer.createInstance().position(getVisualPosition());

        // Lights the new instances once; updateLight repeats the same call later.
        relight(new FlatLit[]{positiveShaft, negativeShaft});
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // null stands for no source and is passed to shaftAngleDegrees for both faces.
        Direction sourceFacing = blockEntity.hasSource() ? blockEntity.getSourceFacing() : null;
        float controlledAngle = blockEntity.getInterpolatedAngle(context.partialTick());
        Direction.Axis axis = blockEntity.getBlockState().getValue(MechanicalServoBlock.AXIS);
        // getAngleForBe gives radians; converting here keeps every angle passed to
        // shaftAngleDegrees in degrees.
        float networkAngleDeg = (float) Math.toDegrees(KineticBlockEntityRenderer.getAngleForBe(blockEntity, blockEntity.getBlockPos(), axis));

        applyRotation(positiveShaft, positiveOrientation,
                MechanicalServoRenderer.shaftAngleDegrees(positiveFace, sourceFacing, controlledAngle, networkAngleDeg));
        applyRotation(negativeShaft, negativeOrientation,
                MechanicalServoRenderer.shaftAngleDegrees(negativeFace, sourceFacing, controlledAngle, networkAngleDeg));
    }

    private void applyRotation(OrientedInstance shaft, Quaternionf orientation, float angleDegrees) {
        // Starts from the face's base orientation each time and then adds the spin about local Z,
        // so angles never accumulate across frames; e.g. 90° becomes π/2 radians.
        rotation.set(orientation).rotateZ((float) Math.toRadians(angleDegrees));
        // setChanged flags the instance so the new rotation is uploaded.
        shaft.rotation(rotation).setChanged();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(new FlatLit[]{positiveShaft, negativeShaft});
    }

    @Override
    public void collectCrumblingInstances(Consumer<@Nullable Instance> consumer) {
        // Both shafts are handed over, so the breaking overlay covers each of them.
        consumer.accept(positiveShaft);
        consumer.accept(negativeShaft);
    }

    @Override
    protected void _delete() {
        // Frees both instances created in the constructor.
        positiveShaft.delete();
        negativeShaft.delete();
    }
}
