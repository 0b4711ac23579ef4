package com.valneren.aeroworks.compat.drivebysable;

import edn.lakeopossmc.drivebysable.compat.ControllerSignalStore;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Seam between the console and DriveBySable's controller signal store, which is only present
 * when that mod is installed. References to {@code drivebysable.*} stay inside this package.
 */
public final class DriveBySableBridge {

	private DriveBySableBridge() {
	}

	/** Publishes a console channel's signal level to {@link ControllerSignalStore}. */
	public static void publish(Level level, BlockPos pos, String channelId, int strength) {
		// The signal is keyed by level, position and channel id, so each channel of one console
		// keeps its own entry.
		ControllerSignalStore.setSignal(level, pos, channelId, strength);
	}

	/** Removes every signal entry owned by the console at {@code pos}. */
	public static void clear(Level level, BlockPos pos) {
		// Call when the console goes away, or its last published levels stay in the store.
		ControllerSignalStore.clear(level, pos);
	}
}
