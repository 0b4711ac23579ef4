// Stand-in for Create's CreativeMotorBlock: a speed source with one shaft on its FACING side.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class CreativeMotorBlock extends KineticBlock implements IBE<CreativeMotorBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static BlockEntityType<CreativeMotorBlockEntity> TYPE;

    public CreativeMotorBlock(Properties properties) {
        super(properties);
        // Nothing overrides placement here, so a placed motor keeps this NORTH default, while
        // Create's motor, through its directional base block, faces according to how it is placed.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
        // This stub registers the block entity type as create:motor while the block is being
        // constructed; Create takes the type from its own block entity registry instead.
        TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "motor"),
                BlockEntityType.Builder.<CreativeMotorBlockEntity>of((pos, state) -> new CreativeMotorBlockEntity(TYPE, pos, state), this).build(null));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public Class<CreativeMotorBlockEntity> getBlockEntityClass() {
        return CreativeMotorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CreativeMotorBlockEntity> getBlockEntityType() {
        return TYPE;
    }
}
