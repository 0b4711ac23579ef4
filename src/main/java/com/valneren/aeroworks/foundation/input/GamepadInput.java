package com.valneren.aeroworks.foundation.input;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * Thin layer over GLFW joystick polling: the first connected standard gamepad is read
 * through GLFW's gamepad mapping, every other joystick is read raw and identified by its
 * hardware GUID.
 */
public final class GamepadInput {

	/** GLFW exposes six standardized gamepad axes (both sticks plus both triggers). */
	private static final int AXIS_COUNT = 6;

	private static final int BUTTON_COUNT = 15;
	private static final int HAT_DIRECTION_COUNT = 4;
	private static final byte[] NO_HATS = new byte[0];
	private static final boolean[] NO_BUTTONS = new boolean[0];
	private static final RawDigital RAW_DIGITAL_EMPTY = new RawDigital(NO_BUTTONS, NO_HATS);

	private GamepadInput() {}

	/** Receives one gamepad button change: the button index and whether it is now down. */
	public interface ButtonEdge {
		void onEdge(int button, boolean now);
	}

	/** The first connected standard-gamepad slot, or {@code -1} when there is none. */
	private static int firstGamepad() {
		// Scanning from slot 0 means the lowest-numbered gamepad is always the primary one;
		// unplugging it moves every read to the next.
		for (int jid = 0; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
			if (GLFW.glfwJoystickIsGamepad(jid)) {
				return jid;
			}
		}
		return -1;
	}

	/**
	 * Reads the primary gamepad's state through {@code reader}, or returns {@code null}
	 * when no gamepad is connected or its state cannot be read.
	 */
	private static <T> @Nullable T readGamepadState(Function<GLFWGamepadState, T> reader) {
		int jid = firstGamepad();
		if (jid < 0) {
			return null;
		}
		try (GLFWGamepadState state = GLFWGamepadState.malloc()) {
			// The state buffer is malloc'd off-heap and freed by try-with-resources before
			// returning, so the reader must copy out what it needs.
			return GLFW.glfwGetGamepadState(jid, state) ? reader.apply(state) : null;
		}
	}

	/**
	 * The primary gamepad's six standardized axes, triggers remapped to {@code [0,1]}, or
	 * {@code null} when no gamepad is connected.
	 */
	public static float @Nullable [] pollAxes() {
		return readGamepadState(state -> {
			var axes = new float[AXIS_COUNT];
			for (int i = 0; i < AXIS_COUNT; i++) {
				float value = state.axes(i);
				// Index 4 and 5 are the triggers, which rest at -1; remapping puts rest at 0 so a
				// pulled trigger reads as deviation like a stick.
				axes[i] = i >= 4 ? (value + 1) / 2 : value; // triggers: -1..1 → 0..1
			}
			return axes;
		});
	}

	/**
	 * The primary gamepad's current standardized buttons, index-aligned with {@code
	 * GLFW_GAMEPAD_BUTTON_*} (A/B/X/Y, bumpers, back/start/guide, thumbs, D-pad), or {@code
	 * null} when no gamepad is connected.
	 */
	private static @Nullable boolean[] pollButtons() {
		return readGamepadState(state -> {
			var buttons = new boolean[BUTTON_COUNT];
			for (int i = 0; i < BUTTON_COUNT; i++) {
				buttons[i] = state.buttons(i) == GLFW.GLFW_PRESS;
			}
			return buttons;
		});
	}

	/**
	 * Gamepad button edges: diffs the current reading against {@code previous}, reporting
	 * every change to {@code sink}, and returns the reading to diff against next. A
	 * {@code previous} of {@code null} reports nothing, so a pad plugged in mid-game cannot
	 * fire phantom edges. Returns {@code null} when no gamepad is connected.
	 */
	public static @Nullable boolean[] pollButtonEdges(@Nullable boolean[] previous,
		ButtonEdge sink) {
		var current = pollButtons();
		if (current != null && previous != null) {
			// Both arrays come from pollButtons, so they share BUTTON_COUNT entries.
			for (int i = 0; i < current.length; i++) {
				if (current[i] != previous[i]) {
					sink.onEdge(i, current[i]);
				}
			}
		}
		return current;
	}

	/** The primary gamepad's name, or {@code null} when none is connected. */
	public static @Nullable String gamepadName() {
		int jid = firstGamepad();
		return jid < 0 ? null : GLFW.glfwGetGamepadName(jid);
	}

	private static boolean rawJoystick(int jid) {
		return GLFW.glfwJoystickPresent(jid) && !GLFW.glfwJoystickIsGamepad(jid);
	}

	/** One reading of a connected non-gamepad joystick, keyed by its hardware GUID. */
	public record RawStick(String guid, String name, float[] axes) {}

	/**
	 * The raw axis readings of every connected non-gamepad joystick. A slot whose GUID or
	 * axes cannot be read is skipped.
	 */
	public static List<RawStick> pollRawSticks() {
		List<RawStick> sticks = new ArrayList<>();
		for (int jid = 0; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
			if (!rawJoystick(jid)) {
				continue;
			}
			String guid = GLFW.glfwGetJoystickGUID(jid);
			FloatBuffer axes = GLFW.glfwGetJoystickAxes(jid);
			// A slot can disconnect between the presence check and the reads, in which case GLFW
			// returns null.
			if (guid == null || axes == null) {
				continue;
			}
			// The array is copied so the reading outlives the GLFW-owned buffer, which is only
			// valid until the next poll.
			var values = new float[axes.remaining()];
			axes.get(values);
			String name = GLFW.glfwGetJoystickName(jid);
			sticks.add(new RawStick(guid, name == null ? "" : name, values));
		}
		return sticks;
	}

	/** Current raw joystick axis readings keyed by device GUID. */
	public static Map<String, float[]> pollRawSticksByGuid() {
		Map<String, float[]> sticks = new HashMap<>();
		for (RawStick stick : pollRawSticks()) {
			sticks.put(stick.guid(), stick.axes());
		}
		return sticks;
	}

	/**
	 * The name of the connected raw joystick with this GUID, or {@code null} when that
	 * device is not connected.
	 */
	public static @Nullable String rawStickName(String guid) {
		for (int jid = 0; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
			if (rawJoystick(jid) && guid.equals(GLFW.glfwGetJoystickGUID(jid))) {
				return GLFW.glfwGetJoystickName(jid);
			}
		}
		return null;
	}

	/** One raw joystick's digital state this frame: its buttons and its hat bytes. */
	public record RawDigital(boolean[] buttons, byte[] hats) {}

	public interface RawDigitalEdge {
		void onButton(String guid, int button, boolean now);
		void onHat(String guid, int hat, int direction, boolean now);
	}

	/**
	 * Raw joystick buttons and POV hats: diffs the current reading against {@code previous}
	 * and reports every edge to {@code sink}, returning the reading to diff against next.
	 * A {@code previous} of {@code null} reports nothing.
	 *
	 * <p>A device that disappeared since {@code previous} reports releases for everything it
	 * held. A hat's state decomposes into per-direction edges on its bits (up=1, right=2,
	 * down=4, left=8), so a diagonal is two directions.
	 */
	public static Map<String, RawDigital> pollRawDigitalEdges(@Nullable Map<String, RawDigital> previous,
		RawDigitalEdge sink) {
		var current = new HashMap<String, RawDigital>();
		for (int jid = 0; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
			if (!rawJoystick(jid)) {
				continue;
			}
			String guid = GLFW.glfwGetJoystickGUID(jid);
			if (guid != null) {
				byte[] hats = readHats(jid);
				// Hats are read first because their count decides how many trailing button entries
				// to drop.
				current.put(guid, new RawDigital(readButtons(jid, hats.length), hats));
			}
		}
		if (previous == null) {
			return current;
		}
		for (var entry : current.entrySet()) {
			RawDigital now = entry.getValue();
			RawDigital before = previous.get(entry.getKey());
			if (before != null) {
				emitRawDigitalEdges(entry.getKey(), before, now, sink);
			}
		}
		// Devices gone since the last poll are diffed against an empty reading, so every held
		// button and hat direction gets a release.
		for (var entry : previous.entrySet()) {
			if (!current.containsKey(entry.getKey())) {
				emitRawDigitalEdges(entry.getKey(), entry.getValue(), RAW_DIGITAL_EMPTY, sink);
			}
		}
		return current;
	}

	private static byte[] readHats(int jid) {
		ByteBuffer hats = GLFW.glfwGetJoystickHats(jid);
		if (hats == null) {
			return NO_HATS;
		}
		byte[] result = new byte[hats.remaining()];
		hats.get(result);
		return result;
	}

	/** GLFW appends the hat directions after the joystick's ordinary buttons; they are
	 * dropped here, since hats are read through the hat API. */
	private static boolean[] readButtons(int jid, int hatCount) {
		ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);
		if (buttons == null) {
			return NO_BUTTONS;
		}
		var state = new byte[buttons.remaining()];
		buttons.get(state);
		// Each hat adds four entries after the buttons; with 12 entries and 1 hat, 8 real buttons
		// remain. Clamped at zero if fewer are reported.
		var result = new boolean[Math.max(0, state.length - hatCount * HAT_DIRECTION_COUNT)];
		for (int i = 0; i < result.length; i++) {
			result[i] = state[i] == GLFW.GLFW_PRESS;
		}
		return result;
	}

	private static void emitRawDigitalEdges(String guid, RawDigital before,
		RawDigital now, RawDigitalEdge sink) {
		boolean[] wasButtons = before.buttons();
		boolean[] isButtons = now.buttons();
		// Indices beyond either array count as released, so a changed button count still yields
		// balanced edges.
		for (int i = 0, n = Math.max(wasButtons.length, isButtons.length); i < n; i++) {
			boolean was = i < wasButtons.length && wasButtons[i];
			boolean is = i < isButtons.length && isButtons[i];
			if (was != is) {
				sink.onButton(guid, i, is);
			}
		}
		byte[] wasHats = before.hats();
		byte[] isHats = now.hats();
		for (int hat = 0, hats = Math.max(wasHats.length, isHats.length); hat < hats; hat++) {
			int was = hat < wasHats.length ? wasHats[hat] : 0;
			int is = hat < isHats.length ? isHats[hat] : 0;
			for (int dir = 0; dir < HAT_DIRECTION_COUNT; dir++) {
				// Each direction is compared separately: a move from up (1) to up-right (3) emits
				// only a right press.
				int bit = 1 << dir;
				if ((was & bit) != (is & bit)) {
					sink.onHat(guid, hat, dir, (is & bit) != 0);
				}
			}
		}
	}

}
