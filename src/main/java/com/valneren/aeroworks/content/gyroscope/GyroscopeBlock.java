/*
 * Defines a Create rotated-pillar kinetic block whose shaft runs along its AXIS property. Its
 * block entity class and registered type come from the Aeroworks registries.
 */
package com.valneren.aeroworks.content.gyroscope;

import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A kinetic block on a shaft along {@link #AXIS}; its stress impact comes from the config. */
public class GyroscopeBlock extends RotatedPillarKineticBlock implements IBE<GyroscopeBlockEntity> {

    public GyroscopeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the two faces on the block's axis take a shaft: with AXIS set to Y, the up and down
        // faces connect and the four sides do not.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Class<GyroscopeBlockEntity> getBlockEntityClass() {
        return GyroscopeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GyroscopeBlockEntity> getBlockEntityType() {
        return AeroworksBlockEntityTypes.GYROSCOPE.get();
    }
}
