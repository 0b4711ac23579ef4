package com.valneren.aeroworks.content.gyroscope;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The gyroscope's kinetic state: it turns with its shaft and loads the network with its stress impact. */
public class GyroscopeBlockEntity extends KineticBlockEntity {

    /**
     * Adds nothing to the kinetic base; speed, network membership and stress handling all come
     * from there.
     */
    public GyroscopeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
