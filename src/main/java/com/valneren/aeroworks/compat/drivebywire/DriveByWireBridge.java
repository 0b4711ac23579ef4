package com.valneren.aeroworks.compat.drivebywire;

import edn.stratodonut.drivebywire.compat.ControllerSignalStore;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Forwards console signals to Drive By Wire's {@link ControllerSignalStore}. Kept in its own class
 * so that Drive By Wire classes are only loaded when this class is used.
 */
public final class DriveByWireBridge {

    /**
     * This is a static-only holder.
     */
    private DriveByWireBridge() {}

    /** Publishes {@code value} for {@code channel} of the source at {@code pos}. */
    public static void publish(Level level, BlockPos pos, String channel, int value) {
        // This class is the only place that touches Drive By Wire types, so callers need to check
        // that the mod is present before calling.
        ControllerSignalStore.setSignal(level, pos, channel, value);
    }

    /** Clears every signal held for the source at {@code pos}. */
    public static void clear(Level level, BlockPos pos) {
        ControllerSignalStore.clear(level, pos);
    }

}
