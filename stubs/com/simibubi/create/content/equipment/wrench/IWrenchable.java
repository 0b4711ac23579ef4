// Stand-in for Create's IWrenchable: what a wrench does to a block — turn it (use) or pick it up (sneak-use).
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {

    SoundEvent WRENCH_ROTATE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_rotate"));
    SoundEvent WRENCH_REMOVE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_remove"));

    /** Turns the block a quarter turn about the clicked face's axis (vertical faces turn its facing). */
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (rotated == state) return InteractionResult.PASS;
        if (!level.isClientSide) {
            level.setBlock(pos, rotated, 3);
            level.playSound(null, pos, WRENCH_ROTATE, SoundSource.BLOCKS, 1, level.random.nextFloat() * .5f + .5f);
        }
        return InteractionResult.SUCCESS;
    }

    /** Picks the block up: a survival player gets its drops, then the block is removed. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player != null && !player.isCreative())
            for (ItemStack drop : Block.getDrops(state, (ServerLevel) level, pos, level.getBlockEntity(pos), player, context.getItemInHand()))
                player.getInventory().placeItemBackInInventory(drop);
        level.destroyBlock(pos, false);
        playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    default void playRemoveSound(Level level, BlockPos pos) {
        level.playSound(null, pos, WRENCH_REMOVE, SoundSource.BLOCKS, 1, level.random.nextFloat() * .5f + .5f);
    }

    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Create also turns axis and facing blocks when a side face is clicked, but this stub
        // leaves the state unchanged there, so onWrenched passes.
        if (targetedFace.getAxis().isVertical()) return originalState.rotate(Rotation.CLOCKWISE_90);
        return originalState;
    }
}
