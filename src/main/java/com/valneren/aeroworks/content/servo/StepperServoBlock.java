package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A split shaft along {@link #FACING}'s axis that turns its output by steps: redstone on the right
 * of {@link #ORIENTATION} turns it one way, on the left the other.
 */
public class StepperServoBlock extends KineticBlock implements IBE<StepperServoBlockEntity> {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /** The horizontal front the left and right inputs are taken from. */
    public static final DirectionProperty ORIENTATION = DirectionProperty.create("orientation", Direction.Plane.HORIZONTAL);

    public StepperServoBlock(Properties properties) {
        super(properties);
        // Both properties default to north, which keeps ORIENTATION horizontal as its property
        // requires.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ORIENTATION, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ORIENTATION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The shaft faces back toward the player: looking straight down places it with FACING up.
        Direction facing = context.getNearestLookingDirection().getOpposite();
        // A vertical shaft takes its front from the player; a horizontal one faces along the shaft.
        Direction orientation = facing.getAxis().isVertical() ? context.getHorizontalDirection().getOpposite() : facing;
        return defaultBlockState().setValue(FACING, facing).setValue(ORIENTATION, orientation);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Both properties turn together so the left and right inputs keep their place around the
        // shaft; UP and DOWN come back from the rotation unchanged.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)))
                .setValue(ORIENTATION, rotation.rotate(state.getValue(ORIENTATION)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is applied as the rotation Mirror gives for ORIENTATION (a half turn or
        // none), so FACING and ORIENTATION move together just as in rotate.
        return rotate(state, mirror.getRotation(state.getValue(ORIENTATION)));
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the two faces on the FACING axis carry shaft ends.
        return face.getAxis() == state.getValue(FACING).getAxis();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    /** The tick the block entity schedules after detaching itself: re-adds it with its new modifier. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The block may have been broken or replaced before this tick, hence the type check.
        if (level.getBlockEntity(pos) instanceof AbstractServoBlockEntity be)
            RotationPropagator.handleAdded(level, pos, be);
    }

    @Override
    public Class<StepperServoBlockEntity> getBlockEntityClass() {
        return StepperServoBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends StepperServoBlockEntity> getBlockEntityType() {
        return AeroworksBlockEntityTypes.STEPPER_SERVO.get();
    }
}
