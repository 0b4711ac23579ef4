package com.valneren.aeroworks.compat.drivebysable;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.SocketPlacementClient;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import edn.lakeopossmc.drivebysable.client.ClientCableNetworkHandler;
import edn.lakeopossmc.drivebysable.util.CableOutlineBox;

import java.util.List;
import java.util.Map;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client helpers for the console cable flow, kept apart from {@link ConsoleCableEndpoint}
 * because they reach the socket-placement client and DriveBySable's client classes directly.
 */
public final class ConsoleCableOutlinesClient {

	private ConsoleCableOutlinesClient() {
	}

	/**
	 * The outline box of the named piece. The frame's translation is added to the console's
	 * block origin; if the console sits on a sub-level, the box is moved into the world by the
	 * sub-level's render pose.
	 */
	public static List<CableOutlineBox> outlineFor(Level level, BlockPos pos, String sourceName) {
		ConsoleBlockEntity console = ConsoleCableEndpoint.consoleAt(level, pos);
		ConsoleBlockEntity.MountTarget target =
				console == null ? null : ConsoleCableEndpoint.parseTarget(console, sourceName);
		// A missing console or a malformed name both give an empty outline list.
		if (target == null) return List.of();

		SocketPlacementClient.ModuleBox box =
				SocketPlacementClient.moduleBox(console, target.socket(), target.subPath());
		if (box == null) return List.of();

		org.joml.Vector3f center = box.frame().getTranslation(new org.joml.Vector3f());
		net.minecraft.world.phys.Vec3 offset = new net.minecraft.world.phys.Vec3(
				(double) pos.getX() + center.x, (double) pos.getY() + center.y, (double) pos.getZ() + center.z);
		org.joml.Matrix4f localRotation =
				new org.joml.Matrix4f().rotation(box.frame().getNormalizedRotation(new org.joml.Quaternionf()));

		dev.ryanhcode.sable.sublevel.ClientSubLevel subLevel =
				dev.ryanhcode.sable.Sable.HELPER.getContainingClient(console);
		// Off a sub-level the box is already in world space and uses only its local rotation.
		if (subLevel == null) {
			return List.of(CableOutlineBox.of(box.bounds(), localRotation, offset));
		}

		// Lift the box out of sub-level space into the world: rotate the frame by the render
		// pose, then place its centre through the same transform.
		dev.ryanhcode.sable.companion.math.Pose3dc pose =
				subLevel.renderPose(net.createmod.catnip.animation.AnimationTickHolder.getPartialTicks());
		net.minecraft.world.phys.Vec3 worldPos = pose.transformPosition(offset);
		org.joml.Matrix4f rotation =
				new org.joml.Matrix4f().rotation(new org.joml.Quaternionf(pose.orientation())).mul(localRotation);
		return List.of(CableOutlineBox.of(box.bounds(), rotation, worldPos));
	}

	/**
	 * Shows a wire source hint on every addressable piece of the console that has no queued
	 * module outline yet, highlighting the one the player aims at.
	 */
	public static void showSourcePickHints(ConsoleBlockEntity console, Player player) {
		Level level = console.getLevel();
		// A console that is not yet in a level has no position to hint against.
		if (level == null) return;
		BlockPos pos = console.getBlockPos();
		String aimed = ConsoleCableEndpoint.pickSubTarget(level, pos, player);
		Map<String, Integer> queued = ClientCableNetworkHandler.moduleOutlinesFor(pos);
		for (String name : ConsoleCableEndpoint.subTargets(level, pos)) {
			if (queued.containsKey(name)) continue; // already outlined
			ConsoleBlockEntity.MountTarget target = ConsoleCableEndpoint.parseTarget(console, name);
			if (target != null) {
				SocketPlacementClient.showWireSourceHint(
						console, target.socket(), target.subPath(), name.equals(aimed));
			}
		}
	}
}
