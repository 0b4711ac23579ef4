package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * One column derived from a module's channel set.
 * An <b>axis</b> splits into two columns on the channel id: {@code -}
 * first, {@code +} second. A <b>button</b> yields one {@code +} column
 * on its id.
 *
 * @param channel  the schema channel this column renders
 * @param positive the {@code +} half (axis) or the key (button)
 * @param localId  the channel id
 */
public record ModuleColumn(ControlChannel channel, boolean positive, String localId) {

    /** {@code true} for button columns. */
    public boolean isButton() {
        return channel instanceof ControlChannel.Button;
    }

    /**
     * The first frequency slot of this column's half: slot 0 for
     * {@code +}, slot 2 for {@code -}.
     */
    public int configSlotFirst() {
        // POSITIVE_SLOT_1 is 0 and NEGATIVE_SLOT_1 is 2, so each half owns two consecutive slots.
        return positive ? ModuleConfig.ChannelConfig.POSITIVE_SLOT_1
                : ModuleConfig.ChannelConfig.NEGATIVE_SLOT_1;
    }

    /**
     * The module's columns, in schema channel order.
     *
     * @param node the mounted node
     * @return the columns
     */
    public static List<ModuleColumn> columnsFor(MountedModule node) {
        List<ModuleColumn> out = new ArrayList<>();
        for (ControlChannel ch : node.type().channels()) {
            switch (ch.kind()) {
                // The minus column is added before the plus column, and the column order follows
                // this insertion order.
                case AXIS -> {
                    out.add(new ModuleColumn(ch, false, ch.id()));
                    out.add(new ModuleColumn(ch, true, ch.id()));
                }
                case BUTTON -> out.add(new ModuleColumn(ch, true, ch.id()));
                // Any other kind yields no column.
                default -> {
                }
            }
        }
        // The returned list is immutable.
        return List.copyOf(out);
    }
}
