package com.valneren.aeroworks.compat.drivebysable;

import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cable endpoint helpers for Aero Consoles, delegating the channel logic to
 * {@link ConsoleWireChannels} and naming mounted pieces with the
 * {@code socket[/subPath]} sub-target grammar.
 *
 * <p>Keep these accessors {@code public static} with their current names and parameter types.
 */
public final class ConsoleCableEndpoint {

	/** Translation key for the selected-channel message. */
	public static final String CHANNEL_SELECTED_KEY = "drivebysable.cable.channel.selected";

	private ConsoleCableEndpoint() {
	}

	@Nullable
	public static ConsoleBlockEntity consoleAt(Level level, BlockPos pos) {
		// A missing or foreign block entity yields null, which every accessor below treats as no
		// console.
		return level.getBlockEntity(pos) instanceof ConsoleBlockEntity console ? console : null;
	}

	/**
	 * Parses a sub-target string ({@code socket} or {@code socket/subPath}) into a mount;
	 * returns {@code null} for a malformed string, an out-of-range socket or an empty path.
	 */
	@Nullable
	public static ConsoleBlockEntity.MountTarget parseTarget(ConsoleBlockEntity console, @Nullable String subTarget) {
		if (subTarget == null) return null;
		// Only the first slash splits, so "1/a/b" becomes socket 1 with sub-path "a/b".
		int slash = subTarget.indexOf('/');
		String head = slash < 0 ? subTarget : subTarget.substring(0, slash);
		int socket;
		try {
			// A leading sign is accepted here, so "-1" parses and is then rejected by the range
			// check, as is "+1" only if out of range.
			socket = Integer.parseInt(head);
		} catch (NumberFormatException ignored) {
			return null;
		}
		// Sockets are valid from 0 to socketCount() - 1; a console with zero sockets rejects every
		// target.
		if (socket < 0 || socket >= console.socketCount()) return null;
		if (slash < 0) return new ConsoleBlockEntity.MountTarget(socket, null);
		String path = subTarget.substring(slash + 1);
		// A trailing slash such as "1/" is rejected rather than read as the whole socket.
		return path.isEmpty() ? null : new ConsoleBlockEntity.MountTarget(socket, path);
	}

	/** The sub-target name of {@code (socket, subPath)}: {@code "1"} or {@code "1/driver"}. */
	private static String nameOf(int socket, @Nullable String subPath) {
		// Inverse of parseTarget: socket 1 with path "driver" gives "1/driver", with null gives
		// "1".
		return subPath == null ? String.valueOf(socket) : socket + "/" + subPath;
	}

	/** Channels addressable for this console (whole console) or on one named piece. */
	public static List<String> channels(Level level, BlockPos pos, @Nullable String subTarget) {
		ConsoleBlockEntity console = consoleAt(level, pos);
		if (console == null) return List.of();
		// A null sub-target means the whole console, not an error.
		if (subTarget == null) return ConsoleWireChannels.channelsFor(console);
		ConsoleBlockEntity.MountTarget target = parseTarget(console, subTarget);
		// An invalid sub-target yields an empty list, so isSource reports false for it.
		return target == null ? List.of()
				: ConsoleWireChannels.channelsFor(console, target.socket(), target.subPath());
	}

	/** Steps one channel; {@code null} when the console is gone or the sub-target is invalid. */
	@Nullable
	public static String nextChannel(Level level, BlockPos pos, @Nullable String subTarget,
									 String current, boolean forward) {
		ConsoleBlockEntity console = consoleAt(level, pos);
		if (console == null) return null;
		if (subTarget == null) return ConsoleWireChannels.nextChannel(console, current, forward);
		ConsoleBlockEntity.MountTarget target = parseTarget(console, subTarget);
		return target == null ? null
				: ConsoleWireChannels.nextChannel(console, target.socket(), target.subPath(), current, forward);
	}

	/** The piece the player points at, as a sub-target name. */
	@Nullable
	public static String pickSubTarget(Level level, BlockPos pos, Player player) {
		ConsoleBlockEntity console = consoleAt(level, pos);
		if (console == null) return null;
		net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
		// The ray runs from the eye along the view for the player's block interaction range.
		net.minecraft.world.phys.Vec3 look = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
		ConsoleBlockEntity.MountTarget target = console.nearestMountedModule(eye, look);
		return target == null ? null : nameOf(target.socket(), target.subPath());
	}

	/**
	 * The sub-targets ({@code socket} or {@code socket/subPath}) of the console's channels, one
	 * per distinct head path, in channel order.
	 */
	public static List<String> subTargets(Level level, BlockPos pos) {
		ConsoleBlockEntity console = consoleAt(level, pos);
		if (console == null) return List.of();
		// LinkedHashSet drops repeated names while keeping first-seen channel order.
		Set<String> names = new LinkedHashSet<>();
		for (String channelId : ConsoleWireChannels.channelsFor(console)) {
			ConsoleWireChannels.WireChannel wire = ConsoleWireChannels.parse(console, channelId);
			// Channels that fail to parse are skipped rather than ending the listing.
			if (wire == null) continue;
			names.add(nameOf(wire.socket(), ConsoleWireChannels.headPath(wire.channelId())));
		}
		return new ArrayList<>(names);
	}

	/** The sub-target that addresses {@code channelId}, or {@code null} if not found. */
	@Nullable
	public static String subTargetForChannel(Level level, BlockPos pos, String channelId) {
		ConsoleBlockEntity console = consoleAt(level, pos);
		if (console == null) return null;
		ConsoleWireChannels.WireChannel wire = ConsoleWireChannels.parse(console, channelId);
		if (wire == null) return null;
		String subPath = ConsoleWireChannels.headPath(wire.channelId());
		// The name is only returned when that sub-target's own channel list contains the id, so it
		// round-trips through channels().
		return ConsoleWireChannels.channelsFor(console, wire.socket(), subPath).contains(channelId)
				? nameOf(wire.socket(), subPath) : null;
	}

	/** {@code true} when the sub-target addresses at least one channel. */
	public static boolean isSource(Level level, BlockPos pos, String subTarget) {
		return !channels(level, pos, subTarget).isEmpty();
	}
}
