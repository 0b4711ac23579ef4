// Stand-in for Create's KineticBlock: a block that joins the kinetic network when placed and leaves it when removed.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.RotationPropagator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlock extends Block implements IRotate {

    public KineticBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Create's own onPlace attaches nothing, but this stub calls handleAdded here, and the
        // block entity's initialize calls it again on its first tick.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof KineticBlockEntity be)
            RotationPropagator.handleAdded(level, pos, be);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.isClientSide && state.getBlock() != newState.getBlock()
                && level.getBlockEntity(pos) instanceof KineticBlockEntity be)
            RotationPropagator.handleRemoved(level, pos, be);
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
