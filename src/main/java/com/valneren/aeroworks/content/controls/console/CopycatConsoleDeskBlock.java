package com.valneren.aeroworks.content.controls.console;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.world.AuxiliaryLightManager;

/**
 * Copycat variant of the control desk: a full-block material applied by hand skins the zone that
 * was clicked (frame or panel), the console gives off the materials' light, and a wrench hands the
 * materials back.
 */
public class CopycatConsoleDeskBlock extends ConsoleDeskBlock {

    public CopycatConsoleDeskBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties, type);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Null means the item cannot be used as a material here.
        BlockState material = DeskSkin.acceptedState(level, pos, stack);
        // A refused item falls through to mounting and the other console interactions.
        if (material == null || !(level.getBlockEntity(pos) instanceof ConsoleBlockEntity be))
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        // The zone comes from where the hit landed on the block.
        DeskSkin.Zone zone = zoneAt(state, pos, hit.getLocation());
        // Block states are shared instances, so == compares them. Re-applying a zone's current
        // material consumes nothing.
        if (material == be.deskSkin().material(zone)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Only the server changes the skin; the client still returns success so the hand swings.
        if (!level.isClientSide) {
            // The material a zone held before goes back to the player.
            giveOrDrop(player, be.deskSkin().clear(zone));
            // Stores a single copy of the stack, so the exact item goes back to the player later.
            be.deskSkin().set(zone, material, stack.copyWithCount(1));
            // consume leaves the stack untouched for a player with infinite materials.
            stack.consume(1, player);
            // Called after every change to the skin.
            be.onSkinChanged();
            level.playSound(null, pos, material.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
        }
        // Gives SUCCESS on the client and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** With no module under the cursor, a wrench takes the materials off before the default action. */
    @Override
    protected InteractionResult onWrenchedFallback(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // With no block entity or an empty skin, the wrench acts as on a plain desk.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof ConsoleBlockEntity be) || be.deskSkin().isEmpty())
            return super.onWrenchedFallback(state, context);
        if (!level.isClientSide) {
            for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
                ItemStack item = be.deskSkin().clear(zone);
                if (context.getPlayer() != null) giveOrDrop(context.getPlayer(), item);
            }
            be.onSkinChanged();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The light the skin materials give off, as the block entity recorded it. */
    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        AuxiliaryLightManager lights = level.getAuxLightManager(pos);
        // With no auxiliary light manager, the block gives off no light.
        return lights != null ? lights.getLightAt(pos) : 0;
    }
}
