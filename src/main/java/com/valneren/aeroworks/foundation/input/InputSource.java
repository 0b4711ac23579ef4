package com.valneren.aeroworks.foundation.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * String names for mouse, gamepad and raw joystick inputs, with parsers back to their
 * parts and display names. Anything else is treated as an {@link InputConstants} key name.
 */
public final class InputSource {

	public static final String MOUSE_X = "mouse.x";
	public static final String MOUSE_Y = "mouse.y";

	public static final String MOUSE_WHEEL_UP = "mouse.wheel.up";
	public static final String MOUSE_WHEEL_DOWN = "mouse.wheel.down";

	private static final String GAMEPAD_PREFIX = "gamepad.";
	/** Gamepad button sources live under their own prefix, apart from the axes. */
	private static final String GAMEPAD_BUTTON_PREFIX = "gamepad.btn.";
	/**
	 * The raw-joystick namespace: {@code joystick.<guid>.axis.N},
	 * {@code joystick.<guid>.btn.N} and {@code joystick.<guid>.hat.N.<direction>}.
	 */
	private static final String JOYSTICK_PREFIX = "joystick.";
	private static final String RAW_AXIS_MARKER = ".axis.";
	private static final String RAW_BUTTON_MARKER = ".btn.";
	private static final String RAW_HAT_MARKER = ".hat.";
	private static final String[] HAT_DIRECTIONS = {"up", "right", "down", "left"};

	/** Position = {@code GLFW_GAMEPAD_AXIS_*} for the six standardized axes. */
	private static final String[] GAMEPAD_AXES = new String[] {
		"left_x", "left_y", "right_x", "right_y", "left_trigger", "right_trigger"
	};

	/** Position = {@code GLFW_GAMEPAD_BUTTON_*} (A/B/X/Y, bumpers, back/start/
	 * guide, thumbs, D-pad). */
	private static final String[] GAMEPAD_BUTTONS = new String[] {
		"a", "b", "x", "y",
		"left_bumper", "right_bumper",
		"back", "start", "guide",
		"left_thumb", "right_thumb",
		"dpad_up", "dpad_right", "dpad_down", "dpad_left"
	};

	private InputSource() {}

	public static boolean isMouseAxis(String id) {
		return MOUSE_X.equals(id) || MOUSE_Y.equals(id);
	}

	public static String gamepadAxis(int axis) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return GAMEPAD_PREFIX + GAMEPAD_AXES[axis];
	}

	/** The gamepad-axis index behind a source, or {@code -1} if it names no axis. */
	public static int gamepadAxisIndex(String id) {
		return indexOf(GAMEPAD_AXES, GAMEPAD_PREFIX, id);
	}

	public static String gamepadButton(int button) {
		return GAMEPAD_BUTTON_PREFIX + GAMEPAD_BUTTONS[button];
	}

	/** The gamepad-button index behind a source, or {@code -1} if it names no button. */
	public static int gamepadButtonIndex(String id) {
		return indexOf(GAMEPAD_BUTTONS, GAMEPAD_BUTTON_PREFIX, id);
	}

	private static int indexOf(String[] vocabulary, String prefix, String id) {
		// Gamepad button names start with the axis prefix too, but no button name matches an axis
		// name, so the axis lookup returns -1 for them.
		return id.startsWith(prefix) ? indexOf(vocabulary, id.substring(prefix.length())) : -1;
	}

	private static int indexOf(String[] vocabulary, String name) {
		for (int i = 0; i < vocabulary.length; i++) {
			if (vocabulary[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Adapts raw joystick button and hat edges into edges on their source names. */
	public static GamepadInput.RawDigitalEdge rawDigitalNamer(NamedEdge sink) {
		return new GamepadInput.RawDigitalEdge() {
			@Override
			public void onButton(String guid, int button, boolean now) {
				sink.onEdge(rawButton(guid, button), now);
			}
			@Override
			public void onHat(String guid, int hat, int direction, boolean now) {
				sink.onEdge(rawHat(guid, hat, direction), now);
			}
		};
	}

	@FunctionalInterface
	public interface NamedEdge {
		void onEdge(String source, boolean now);
	}

	/** Splits a raw source into its GUID and the part after the last {@code marker}, or
	 * {@code null} when it is not a raw source. */
	private static @Nullable RawParts rawParts(String id, String marker) {
		if (!id.startsWith(JOYSTICK_PREFIX)) {
			return null;
		}
		int at = id.lastIndexOf(marker);
		// The marker must sit after a non-empty GUID; lastIndexOf lets a GUID containing the
		// marker text still parse by its final occurrence.
		if (at <= JOYSTICK_PREFIX.length()) {
			return null;
		}
		return new RawParts(id.substring(JOYSTICK_PREFIX.length(), at),
			id.substring(at + marker.length()));
	}

	/** A non-negative decimal index, or {@code -1} for anything else. */
	private static int parseIndex(String text) {
		try {
			int value = Integer.parseInt(text);
			// Integer.parseInt accepts a leading sign, so "-1" parses and must be rejected here.
			return value < 0 ? -1 : value;
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	/** A device GUID plus the part after its namespace marker. */
	private record RawParts(String guid, String tail) {}

	public static String rawAxis(String guid, int axis) {
		return JOYSTICK_PREFIX + guid + RAW_AXIS_MARKER + axis;
	}

	/** One raw axis addressed by its hardware GUID. */
	public record RawAxis(String guid, int axis) {}

	/** Parses a {@code joystick.<guid>.axis.N} source back to its parts — the inverse of
	 * {@link #rawAxis}. Returns {@code null} for anything else, including a negative or
	 * non-numeric index. */
	public static @Nullable RawAxis rawAxisOf(String id) {
		RawParts parts = rawParts(id, RAW_AXIS_MARKER);
		if (parts == null) {
			return null;
		}
		int axis = parseIndex(parts.tail());
		return axis < 0 ? null : new RawAxis(parts.guid(), axis);
	}

	public static String rawButton(String guid, int button) {
		return JOYSTICK_PREFIX + guid + RAW_BUTTON_MARKER + button;
	}

	/** One raw joystick button addressed by its hardware GUID. */
	public record RawButton(String guid, int button) {}

	/** Parses a {@code joystick.<guid>.btn.N} source back to its parts, or {@code null}. */
	public static @Nullable RawButton rawButtonOf(String id) {
		RawParts parts = rawParts(id, RAW_BUTTON_MARKER);
		if (parts == null) {
			return null;
		}
		int button = parseIndex(parts.tail());
		return button < 0 ? null : new RawButton(parts.guid(), button);
	}

	public static String rawHat(String guid, int hat, int direction) {
		// Direction must be 0 to 3 in bit order up, right, down, left, matching the hat bits in
		// GamepadInput.
		return JOYSTICK_PREFIX + guid + RAW_HAT_MARKER + hat + "." + HAT_DIRECTIONS[direction];
	}

	/** One direction of one POV hat. */
	public record RawHat(String guid, int hat, int direction) {}

	/** Parses a {@code joystick.<guid>.hat.N.<direction>} source back to its parts, or
	 * {@code null}. */
	public static @Nullable RawHat rawHatOf(String id) {
		RawParts parts = rawParts(id, RAW_HAT_MARKER);
		if (parts == null) {
			return null;
		}
		int split = parts.tail().indexOf('.');
		// A tail with no dot, or a leading dot, has no hat number before the direction.
		if (split <= 0) {
			return null;
		}
		int direction = indexOf(HAT_DIRECTIONS, parts.tail().substring(split + 1));
		// Parsing is skipped when the direction is unknown, and either failure yields -1 so one
		// check covers both.
		int hat = direction < 0 ? -1 : parseIndex(parts.tail().substring(0, split));
		return hat < 0 ? null : new RawHat(parts.guid(), hat, direction);
	}

	/** Display name for mouse, gamepad and raw joystick sources, falling back to
	 * {@link InputConstants#getKey} for key names. */
	public static Component displayName(String id) {
		if (id.isEmpty()) {
			return Component.empty();
		}
		if (MOUSE_X.equals(id)) {
			return Component.translatable("input.aeroworks.mouse_x");
		}
		if (MOUSE_Y.equals(id)) {
			return Component.translatable("input.aeroworks.mouse_y");
		}
		if (MOUSE_WHEEL_UP.equals(id)) {
			return Component.translatable("input.aeroworks.mouse_wheel_up");
		}
		if (MOUSE_WHEEL_DOWN.equals(id)) {
			return Component.translatable("input.aeroworks.mouse_wheel_down");
		}
		// Axes are checked before buttons; both share the gamepad prefix but their vocabularies do
		// not overlap.
		int axis = gamepadAxisIndex(id);
		if (axis >= 0) {
			return Component.translatable("input.aeroworks.gamepad_" + GAMEPAD_AXES[axis]);
		}
		int button = gamepadButtonIndex(id);
		if (button >= 0) {
			return Component.translatable("input.aeroworks.gamepad_btn_" + GAMEPAD_BUTTONS[button]);
		}
		RawAxis rawAxis = rawAxisOf(id);
		if (rawAxis != null) {
			return rawDisplay(rawAxis.guid(),
				Component.translatable("input.aeroworks.joystick_axis", rawAxis.axis()));
		}
		RawButton rawButton = rawButtonOf(id);
		if (rawButton != null) {
			return rawDisplay(rawButton.guid(),
				Component.translatable("input.aeroworks.joystick_button", rawButton.button()));
		}
		RawHat rawHat = rawHatOf(id);
		if (rawHat != null) {
			return rawDisplay(rawHat.guid(),
				Component.translatable("input.aeroworks.joystick_hat", rawHat.hat(),
					Component.translatable("input.aeroworks.hat_" + HAT_DIRECTIONS[rawHat.direction()])));
		}
		// Anything not matching the mouse, gamepad or joystick names falls through to a key-name
		// lookup.
		try {
			return InputConstants.getKey(id).getDisplayName();
		} catch (IllegalArgumentException unknown) {
			// Unknown source: show the saved string as is.
			return Component.literal(id);
		}
	}

	/** A raw source's detail prefixed with its device's name. */
	private static Component rawDisplay(String guid, Component tail) {
		return rawDeviceName(guid).append(" ").append(tail);
	}

	/** The connected device's name for a GUID, or a generic joystick label when it is not
	 * connected. */
	private static MutableComponent rawDeviceName(String guid) {
		// Looks up the device on every call, so the shown name follows whichever matching joystick
		// is connected now.
		@Nullable String name = GamepadInput.rawStickName(guid);
		return name == null ? Component.translatable("input.aeroworks.joystick")
			: Component.literal(name);
	}

}
