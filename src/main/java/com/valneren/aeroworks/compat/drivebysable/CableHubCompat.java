package com.valneren.aeroworks.compat.drivebysable;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Soft bridge to DriveBySable's cable typewriter hub, so a console can forward keys to it.
 *
 * <p>The API is checked <b>reflectively</b> with a one-shot availability probe. When any member
 * is missing, {@link #clientForwardHubKey} reports {@code false} instead of crashing.
 *
 * <p>The classes that reference DriveBySable directly live in {@link CableHubKeys}, which is only
 * reached once the probe has succeeded.
 */
public final class CableHubCompat {

	private static final Logger LOGGER = LogUtils.getLogger();

	private static final String HUB_BLOCK_ENTITY =
			"edn.lakeopossmc.drivebysable.blocks.CableTypewriterHubBlockEntity";

	private static final String KEY_PACKET =
			"edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket";

	private static final String SERVER_HANDLER =
			"edn.lakeopossmc.drivebysable.compat.CableTypewriterHubServerHandler";

	private static final String TYPEWRITER_HANDLER =
			"dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler";

	private static final String SIM_SOUND_EVENTS =
			"dev.simulated_team.simulated.index.SimSoundEvents";

	/**
	 * Resolved once during class initialisation, so a missing member costs one warning for the
	 * whole session and never a repeated lookup.
	 */
	private static final boolean AVAILABLE = probe();

	private CableHubCompat() {
	}

	/**
	 * Forwards one console key to the linked hub at {@code pos}.
	 *
	 * @return {@code true} when the key went to the hub; {@code false} when the integration is
	 *         unavailable or the block isn't a hub with a connection for that key's channel.
	 */
	public static boolean clientForwardHubKey(@Nullable Level level, @Nullable BlockPos pos,
											  int keycode, boolean press) {
		// The null checks run before AVAILABLE is consulted; CableHubKeys is only touched when the
		// probe passed, so its DriveBySable imports never load otherwise.
		if (level == null || pos == null || !AVAILABLE) return false;
		return CableHubKeys.forward(level, pos, keycode, press);
	}

	/**
	 * Resolves every DriveBySable and Simulated member the key forwarding uses. A missing member
	 * is logged once here and disables the integration.
	 */
	private static boolean probe() {
		// Without the mod loaded nothing is logged; the warning below is only for a present mod
		// whose API has changed.
		if (!ModList.get().isLoaded("drivebysable")) return false;

		try {
			// Look classes up without initialising them.
			ClassLoader cl = CableHubCompat.class.getClassLoader();

			// Passing false to forName keeps static initialisers of the foreign classes from
			// running during the probe.
			Class.forName(HUB_BLOCK_ENTITY, false, cl)
					.getMethod("hasConnectionForChannel", String.class);
			Class.forName(KEY_PACKET, false, cl)
					.getConstructor(BlockPos.class, int.class, boolean.class);
			Class.forName(SERVER_HANDLER, false, cl)
					.getField("KEY_TO_CHANNEL");
			Class.forName(TYPEWRITER_HANDLER, false, cl)
					.getMethod("getPressedKeys");
			Class.forName(SIM_SOUND_EVENTS, false, cl)
					.getField("LINKED_TYPEWRITER_TAP");
			Class.forName(SIM_SOUND_EVENTS, false, cl)
					.getField("LINKED_TYPEWRITER_UNTAP");
			return true;
		} catch (ReflectiveOperationException | LinkageError e) {
			LOGGER.warn("Skipping keys for the cable typewriter hub: an API member did not resolve", e);
			return false;
		}
	}
}
