/*
 * Renders the gyroscope's rotating part as Create's shaft partial model along the block's axis.
 * The kinetic renderer base turns the model this supplies with the network.
 */
package com.valneren.aeroworks.content.gyroscope;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the gyroscope as a shaft turning with the network. */
public class GyroscopeRenderer extends KineticBlockEntityRenderer<GyroscopeBlockEntity> {

    public GyroscopeRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected SuperByteBuffer getRotatedModel(GyroscopeBlockEntity be, BlockState state) {
        // A shaft looks the same from either end of its axis, so the positive end is taken and
        // each axis maps to exactly one facing.
        return CachedBuffers.partialFacing(AllPartialModels.SHAFT, state,
                Direction.fromAxisAndDirection(state.getValue(GyroscopeBlock.AXIS), Direction.AxisDirection.POSITIVE));
    }
}
