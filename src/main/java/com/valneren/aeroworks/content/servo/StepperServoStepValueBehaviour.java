/*
 * Scroll-value behaviour for the stepper step size whose value board works in offsets from min.
 * The board shows 0..max-min, and each offset is displayed with min added back. A chosen offset is
 * shifted by min before setValue stores it.
 */
package com.valneren.aeroworks.content.servo;

import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class StepperServoStepValueBehaviour extends ScrollValueBehaviour {
    private final Component rowLabel;
    private final int min;
    private final int max;
    private final IntFunction<String> dialFormatter;

    public StepperServoStepValueBehaviour(Component label, Component rowLabel, SmartBlockEntity be, ValueBoxTransform slot, int min, int max, int initial, IntFunction<String> dialFormatter) {
        super(label, be, slot);
        // Registers the range with the base behaviour; min and max are also kept for the offset
        // arithmetic below.
        between(min, max);
        this.rowLabel = rowLabel;
        this.min = min;
        this.max = max;
        this.dialFormatter = dialFormatter;
        // The initial value is assigned directly instead of through setValue.
        value = initial;
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // With min 1 and max 180 the board spans 0..179, and offset 14 is shown as 15 through
        // dialFormatter.
        return new ValueSettingsBoard(label, max - min, 10, ImmutableList.of(rowLabel),
                new ValueSettingsFormatter(settings -> Component.literal(dialFormatter.apply(settings.value() + min))));
    }

    @Override
    public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings settings, boolean ctrlHeld) {
        ValueSettingsBehaviour.ValueSettings shifted = new ValueSettingsBehaviour.ValueSettings(settings.row(), settings.value() + min);
        // Compares unshifted offsets on both sides; e.g. value 15 reports offset 14, so choosing
        // 14 again returns without setValue or sound.
        if (settings.equals(getValueSettings()))
            return;
        setValue(shifted.value());
        playFeedbackSound(this);
    }

    @Override
    public ValueSettingsBehaviour.ValueSettings getValueSettings() {
        // Always row 0, with the value reported as an offset; e.g. 15 with min 1 gives 14.
        return new ValueSettingsBehaviour.ValueSettings(0, value - min);
    }
}
