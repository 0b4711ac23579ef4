// Stand-in for Create's CreativeMotorBlockEntity: generates a settable speed (default 16 rpm) and drives its network.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMotorBlockEntity extends KineticBlockEntity {
    private float generatedSpeed = 16;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public float getGeneratedSpeed() {
        return generatedSpeed;
    }

    /** Sets the motor's speed (as its value box does) and re-drives the network; 0 stops it. */
    public void setGeneratedSpeed(float rpm) {
        generatedSpeed = rpm;
        // Create's motor re-drives through updateGeneratedRotation, not handleAdded.
        RotationPropagator.handleAdded(level, worldPosition, this);
    }
}
