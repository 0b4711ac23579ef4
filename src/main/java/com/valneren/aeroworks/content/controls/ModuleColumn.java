package com.valneren.aeroworks.content.controls;

import java.util.ArrayList;
import java.util.List;

// One editable config column on a module, in display order. An axis owns a column per
// direction (negative, then positive); a button owns only the positive column.
public record ModuleColumn(ControlChannel channel, boolean positive, String localId) {
    public boolean isButton() {
        return channel instanceof ControlChannel.Button;
    }

    // First of this column's two frequency slots: 0-1 positive, 2-3 negative.
    public int configSlotFirst() {
        // A column's two frequency slots begin here, at 0 for positive and 2 for negative;
        // ControlTransmitter keys on the same slots.
        return positive ? 0 : 2;
    }

    public static List<ModuleColumn> columnsFor(MountedModule node) {
        List<ModuleColumn> columns = new ArrayList<>();
        for (ControlChannel channel : node.type().channels()) {
            switch (channel.kind()) {
                // The negative column is added first so it shows left of the positive one.
                case AXIS -> {
                    columns.add(new ModuleColumn(channel, false, channel.id()));
                    columns.add(new ModuleColumn(channel, true, channel.id()));
                }
                case BUTTON -> columns.add(new ModuleColumn(channel, true, channel.id()));
                // Other channel kinds get no editable column.
                default -> { }
            }
        }
        return List.copyOf(columns);
    }
}
