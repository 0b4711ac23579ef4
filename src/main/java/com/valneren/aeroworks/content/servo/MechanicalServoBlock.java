package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A split shaft along {@link #AXIS}: one end takes the source, the other turns to the angle the
 * redstone signal picks on the configured arc. Using it opens the arc settings.
 */
public class MechanicalServoBlock extends RotatedPillarKineticBlock implements IBE<MechanicalServoBlockEntity> {

    public MechanicalServoBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Shaft ends on both faces along the axis; the four side faces connect to nothing.
        return face.getAxis() == state.getValue(AXIS);
    }

    /** The tick the block entity schedules after detaching itself: re-adds it with its new modifier. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The block may have been broken or replaced by the time the scheduled tick runs, hence
        // the type check before re-adding.
        if (level.getBlockEntity(pos) instanceof AbstractServoBlockEntity be)
            RotationPropagator.handleAdded(level, pos, be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen opens only on the client. sidedSuccess gives SUCCESS there and CONSUME on the
        // server, so the use is taken on both sides.
        if (level.isClientSide && level.getBlockEntity(pos) instanceof MechanicalServoBlockEntity be)
            MechanicalServoScreen.open(be);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public Class<MechanicalServoBlockEntity> getBlockEntityClass() {
        return MechanicalServoBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MechanicalServoBlockEntity> getBlockEntityType() {
        return AeroworksBlockEntityTypes.MECHANICAL_SERVO.get();
    }
}
