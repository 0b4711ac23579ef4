package com.valneren.aeroworks.content.servo;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The stepper servo's step-size box: on the faces that are neither shaft ends nor the left and
 * right redstone inputs.
 */
public class StepperServoStepSlot extends ValueBoxTransform.Sided {

    @Override
    protected Vec3 getSouthLocation() {
        // The box on the south face: centred, half a pixel in from the surface (15.5/16). Sided
        // turns it to the other faces.
        return new Vec3(8 / 16d, 8 / 16d, 15.5 / 16d);
    }

    @Override
    protected boolean isSideActive(BlockState state, Direction direction) {
        // ORIENTATION's clockwise neighbour gives the input axis. Example: FACING north,
        // ORIENTATION north leaves only up and down.
        return direction.getAxis() != state.getValue(StepperServoBlock.FACING).getAxis()
                && direction.getAxis() != state.getValue(StepperServoBlock.ORIENTATION).getClockWise().getAxis();
    }
}
