package com.valneren.aeroworks.compat.drivebysable;

import dev.simulated_team.simulated.api.sound.SimSoundEntry;
import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;
import dev.simulated_team.simulated.index.SimSoundEvents;

import edn.lakeopossmc.drivebysable.blocks.CableTypewriterHubBlockEntity;
import edn.lakeopossmc.drivebysable.compat.CableTypewriterHubServerHandler;
import edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket;

import java.util.Random;
import java.util.Vector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The actual DriveBySable key forwarding. Only reached after {@link CableHubCompat}'s probe
 * confirmed the full API, so no reflection is needed here.
 */
final class CableHubKeys {

	private CableHubKeys() {
	}

	/**
	 * Client: if {@code pos} is a hub with a connection for this key's channel, forward the key
	 * to the server and animate it locally.
	 */
	static boolean forward(Level level, BlockPos pos, int keycode, boolean press) {
		// A block entity that is missing or of another type reports false, so the caller can
		// handle the key itself.
		if (!(level.getBlockEntity(pos) instanceof CableTypewriterHubBlockEntity blockEntity)) {
			return false;
		}
		// Keys with no channel mapping are not forwarded, even to a hub.
		String channel = CableTypewriterHubServerHandler.KEY_TO_CHANNEL.get(keycode);
		if (channel == null || !blockEntity.hasConnectionForChannel(channel)) {
			return false;
		}

		// The packet is sent before the local animation; the sound and pressed-key state are
		// client only.
		PacketDistributor.sendToServer(new CableTypewriterHubKeyPacket(pos, keycode, press));
		animate(keycode, press);
		return true;
	}

	/**
	 * Plays the linked typewriter's tap/untap sound at the player and adds or removes the key's
	 * render index in {@code LinkedTypewriterInteractionHandler}'s pressed keys.
	 */
	private static void animate(int keycode, boolean press) {
		LocalPlayer player = Minecraft.getInstance().player;
		// With no local player there is nothing to animate, but the packet has already been sent
		// and true is still returned.
		if (player == null) return;

		int keyIndex = renderIndex(keycode);
		SimSoundEntry sound = press ? SimSoundEvents.LINKED_TYPEWRITER_TAP
				: SimSoundEvents.LINKED_TYPEWRITER_UNTAP;
		sound.playAt(player.level(), player.blockPosition(), 1f, 1f, true);

		Vector<Integer> pressed = LinkedTypewriterInteractionHandler.getPressedKeys();
		if (press) {
			pressed.add(keyIndex);
		} else {
			// Integer.valueOf forces remove(Object); remove(int) would drop the element at that
			// position instead.
			pressed.remove(Integer.valueOf(keyIndex));
		}
	}

	/** GLFW keycode to the typewriter renderer key index; other keys get a stable pseudo-random one. */
	private static int renderIndex(int keycode) {
		return switch (keycode) {
			case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_KP_1 -> 0;
			case GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_KP_2 -> 1;
			case GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_KP_3 -> 2;
			case GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_KP_4 -> 3;
			case GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_KP_5 -> 4;
			case GLFW.GLFW_KEY_6, GLFW.GLFW_KEY_KP_6 -> 5;
			case GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_KP_7 -> 6;
			case GLFW.GLFW_KEY_8, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_KP_8 -> 7;
			case GLFW.GLFW_KEY_9, GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_KP_9 -> 8;
			case GLFW.GLFW_KEY_LEFT -> 10;
			case GLFW.GLFW_KEY_DOWN -> 11;
			// Index 9 is never produced by the listed keys; the fallback can still yield it.
			case GLFW.GLFW_KEY_0, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_KP_0 -> 12;
			case GLFW.GLFW_KEY_SPACE -> 13;
			// Seeding Random with the keycode makes the index the same on every call, so a press
			// and its release touch the same entry; the result lies in 0..12.
			default -> new Random(keycode).nextInt(13);
		};
	}
}
