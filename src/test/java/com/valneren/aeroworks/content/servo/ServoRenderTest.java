package com.valneren.aeroworks.content.servo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksPartialModels;
import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.instance.OrientedInstance;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import harness.GameHarness;

import java.util.List;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 30: the servos' shaft halves (the output at its angle) and redstone indicators, drawn and visualized. */
class ServoRenderTest {
    /**
     * Indicator colours as ARGB with full alpha: unlit and lit.
     */
    private static final int OFF = 0xFF560101, ON = 0xFFCD0000;

    private static List<SuperByteBuffer.Drawn> draws(PartialModel partial) {
        // Parts are matched by identity, since partial models are shared constants.
        return SuperByteBuffer.RENDERED.stream().filter(d -> d.partial() == partial).toList();
    }

    /** The spin of a half shaft about the shaft axis, in degrees: where its local X points after its face orientation. */
    private static float spin(Quaternionf rotation, Direction face) {
        // The angle from the face-oriented X to the drawn X, signed about the shaft axis, so the
        // direction of spin counts.
        Vector3f x = rotation.transform(new Vector3f(1, 0, 0));
        Vector3f faceX = MechanicalServoRenderer.orientationFor(face).transform(new Vector3f(1, 0, 0));
        Vector3f axis = MechanicalServoRenderer.orientationFor(face).transform(new Vector3f(0, 0, 1));
        return (float) Math.toDegrees(faceX.angleSigned(x, axis));
    }

    /**
     * Places the servo with a redstone block beside it and its output at 40 degrees, then draws it with Flywheel off
     * and on; returns the signal-tinted indicator colours drawn.
     */
    private static List<Integer> drawServo(GameHarness host, BlockState state, PartialModel indicator, Direction poweredSide) {
        // The same position appears below as the visual instance's position.
        BlockPos pos = new BlockPos(0, 0, 3);
        host.serverLevel.setBlockAndUpdate(pos, state);
        host.serverLevel.setBlockAndUpdate(pos.relative(poweredSide), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // Sixty ticks let the redstone and the servo settle before the angle is set by hand.
        host.tick(60);
        ((AbstractServoBlockEntity) host.clientLevel.getBlockEntity(pos)).setSweepAngle(40);

        SuperByteBuffer.RENDERED.clear();
        host.renderFrame(1);
        // Both servo states used here put the shaft on Z.
        Direction positive = Direction.fromAxisAndDirection(Direction.Axis.Z, Direction.AxisDirection.POSITIVE);
        List<SuperByteBuffer.Drawn> shafts = draws(AllPartialModels.SHAFT_HALF);
        assertEquals(2, shafts.size());
        // Without a source both halves show the output angle (the negative half is mirrored by its orientation).
        Quaternionf first = shafts.get(0).matrix().getUnnormalizedRotation(new Quaternionf());
        Quaternionf second = shafts.get(1).matrix().getUnnormalizedRotation(new Quaternionf());
        // The two halves report opposite signs for the same output angle because the negative
        // half's orientation is mirrored.
        assertEquals(-40, spin(first, positive), 1e-3);
        assertEquals(40, spin(second, positive.getOpposite()), 1e-3);
        List<Integer> tints = draws(indicator).stream().map(SuperByteBuffer.Drawn::color).toList();

        // Forces the Flywheel path; reset in finally so later tests keep the immediate path.
        VisualizationManager.supported = true;
        try {
            SuperByteBuffer.RENDERED.clear();
            host.renderFrame(1);
            // With visualization the shafts become instances instead of buffer draws, but the
            // indicators are still drawn with the same tints.
            assertTrue(draws(AllPartialModels.SHAFT_HALF).isEmpty(), "the visual draws the shafts");
            assertEquals(tints, draws(indicator).stream().map(SuperByteBuffer.Drawn::color).toList());
            List<OrientedInstance> halves = host.visualizationContext.instancers.stream()
                    .filter(i -> i.model().partial() == AllPartialModels.SHAFT_HALF)
                    .flatMap(i -> i.liveInstances().stream()).map(OrientedInstance.class::cast).toList();
            assertEquals(2, halves.size());
            // Instance position is the block position.
            assertEquals(new Vector3f(0, 0, 3), halves.get(0).position);
            assertTrue(halves.get(0).rotation.equals(first, 1e-4f) && halves.get(1).rotation.equals(second, 1e-4f));
        } finally {
            VisualizationManager.supported = false;
        }
        return tints;
    }

    @Test
    void mechanicalServoDrawsItsHalvesAndSignal() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        BlockState state = AeroworksBlocks.MECHANICAL_SERVO.get().defaultBlockState()
                .setValue(MechanicalServoBlock.AXIS, Direction.Axis.Z);
        // The single indicator is powered from above, so it is lit.
        assertEquals(List.of(ON), drawServo(host, state, AeroworksPartialModels.MECHANICAL_SERVO_INDICATOR, Direction.UP));
    }

    @Test
    void stepperServoDrawsItsHalvesAndSideSignals() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        BlockState state = AeroworksBlocks.STEPPER_SERVO.get().defaultBlockState()
                .setValue(StepperServoBlock.FACING, Direction.NORTH).setValue(StepperServoBlock.ORIENTATION, Direction.NORTH);
        // Powered on the right (east of a north-oriented servo): the right strip lights, the left stays dark.
        assertEquals(List.of(ON, OFF),
                drawServo(host, state, AeroworksPartialModels.STEPPER_SERVO_INDICATOR, Direction.EAST));
        // The side dots are drawn once.
        assertEquals(1, draws(AeroworksPartialModels.STEPPER_SERVO_SIDE_DOTS).size());
    }
}
