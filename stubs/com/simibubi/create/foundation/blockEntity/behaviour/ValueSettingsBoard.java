// Stand-in for Create's ValueSettingsBoard: the board shown to pick a value (title, range, milestones, rows, formatter).
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ValueSettingsBoard(Component title, int maxValue, int milestoneInterval, List<Component> rows,
        ValueSettingsFormatter formatter) {
}
