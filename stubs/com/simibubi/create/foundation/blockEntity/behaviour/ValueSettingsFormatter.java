// Stand-in for Create's ValueSettingsFormatter: turns a board setting into its displayed text.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.Function;

import net.minecraft.network.chat.MutableComponent;

public class ValueSettingsFormatter {

    private final Function<ValueSettingsBehaviour.ValueSettings, MutableComponent> formatter;

    public ValueSettingsFormatter(Function<ValueSettingsBehaviour.ValueSettings, MutableComponent> formatter) {
        this.formatter = formatter;
    }

    public MutableComponent format(ValueSettingsBehaviour.ValueSettings valueSettings) {
        return formatter.apply(valueSettings);
    }
}
