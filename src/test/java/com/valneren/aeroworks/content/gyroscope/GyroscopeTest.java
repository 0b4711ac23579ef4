/*
 * Checks that a gyroscope placed on a creative motor's upward shaft picks up the motor's speed,
 * reports the stress impact set in the config, and drops out of the network when turned to another
 * axis. It also checks that the client copy is drawn as a shaft through the renderer registered
 * for the gyroscope's block entity type. Server-side setup comes first, then the client block
 * entity is rendered.
 */
package com.valneren.aeroworks.content.gyroscope;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.Config;

import harness.GameHarness;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Job 29: the gyroscope on a driven shaft. */
class GyroscopeTest {

    @Test
    @SuppressWarnings("unchecked")
    void gyroscopeTurnsWithItsShaftCarriesItsStressAndIsDrawn() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        // The gyroscope sits directly above the motor, so the motor, facing up, drives it along Y.
        BlockPos motorPos = new BlockPos(0, 64, 0), pos = motorPos.above();
        host.serverLevel.setBlock(motorPos, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP), 3);
        ((CreativeMotorBlockEntity) host.serverLevel.getBlockEntity(motorPos)).setGeneratedSpeed(32);
        // Axis Y lines the gyroscope's shaft up with the motor's facing; the later X placement is
        // the case that must not connect.
        host.serverLevel.setBlock(pos, AeroworksBlocks.GYROSCOPE.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y), 3);
        // One tick lets the kinetic network carry the motor's 32 rpm to the gyroscope before its
        // speed is read.
        host.tick();

        GyroscopeBlockEntity gyro = (GyroscopeBlockEntity) host.serverLevel.getBlockEntity(pos);
        assertEquals(32, gyro.getSpeed());
        // The registered stress impact must equal the config value, not a fixed number.
        assertEquals(Config.gyroscopeStressImpact(), BlockStressValues.getImpact(AeroworksBlocks.GYROSCOPE.get()));

        // A gyroscope set sideways does not join the upward shaft.
        host.serverLevel.setBlock(pos, AeroworksBlocks.GYROSCOPE.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), 3);
        host.tick();
        // The block entity is read fresh from the level after the change, not through the earlier
        // reference.
        assertEquals(0, ((GyroscopeBlockEntity) host.serverLevel.getBlockEntity(pos)).getSpeed());
        host.serverLevel.setBlock(pos, AeroworksBlocks.GYROSCOPE.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y), 3);
        host.tick();

        // Its renderer draws a shaft about Y, on the client copy.
        GyroscopeBlockEntity client = (GyroscopeBlockEntity) host.clientLevel.getBlockEntity(pos);
        // The harness keeps its renderer providers keyed by block entity type; this unchecked cast
        // is what the method's SuppressWarnings covers.
        var provider = (BlockEntityRendererProvider<GyroscopeBlockEntity>) host.blockEntityRenderers.get(AeroworksBlockEntityTypes.GYROSCOPE.get());
        BlockEntityRenderer<GyroscopeBlockEntity> renderer = provider.create(new BlockEntityRendererProvider.Context());
        // RENDERED collects every SuperByteBuffer draw, so clearing it first makes the count below
        // cover only these two render calls.
        SuperByteBuffer.RENDERED.clear();
        renderer.render(client, 0, new PoseStack(), host.minecraft.renderBuffers().bufferSource(), 0xF000F0, 0);
        // Advancing the game between the two frames means the second frame is drawn after time has
        // passed.
        host.tick(3);
        renderer.render(client, 0, new PoseStack(), host.minecraft.renderBuffers().bufferSource(), 0xF000F0, 0);
        // Two entries means exactly one shaft draw per render call.
        assertEquals(2, SuperByteBuffer.RENDERED.size());
        SuperByteBuffer.Drawn first = SuperByteBuffer.RENDERED.get(0);
        assertEquals(AllPartialModels.SHAFT, first.partial());
        // The draw uses the client block state, so the shaft follows that state's Y axis.
        assertEquals(client.getBlockState(), first.state());
    }
}
