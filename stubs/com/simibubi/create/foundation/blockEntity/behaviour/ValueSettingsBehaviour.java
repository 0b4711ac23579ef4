// Stand-in for Create's ValueSettingsBehaviour: a behaviour set through a value board (row + value).
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Covers only the board, the setting and the click; Create's interface also handles hit testing
 * and slot placement.
 */
public interface ValueSettingsBehaviour {

    SoundEvent FEEDBACK_SOUND = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("minecraft", "entity.item_frame.add_item"));

    record ValueSettings(int row, int value) {
        public MutableComponent format() {
            return Component.literal(String.valueOf(value));
        }
    }

    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown);

    ValueSettings getValueSettings();

    /** Plays the click a changed setting makes at the behaviour's block. */
    default void playFeedbackSound(BlockEntityBehaviour origin) {
        if (origin.getWorld() != null)
            origin.getWorld().playSound(null, origin.getPos(), FEEDBACK_SOUND, SoundSource.BLOCKS, .25f, 2f);
    }
}
