package com.valneren.aeroworks.foundation.input;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Captures the analog control the player is actually using. While active it grabs the
 * mouse and reports a source once the mouse has travelled far enough along one axis, or a
 * gamepad or joystick axis has moved far enough from the reading taken when capture began.
 *
 * <p>It is independent of any particular screen: a consumer forwards mouse motion and a
 * per-frame {@link #tick()} into it, and reads {@link #active()} / {@link #progress()} /
 * {@link #leadingSource()} / {@link #leadingDeviceName()} to draw its state, for example
 * with {@link AnalogCaptureOverlay}.
 *
 * <p>Mouse motion is blended into a recency-weighted per-axis measure; the larger one
 * becomes the leading axis once it clears {@link #NOISE_FLOOR}, and the capture fires once
 * the leading axis has travelled {@link #THRESHOLD} pixels. {@link #SWITCH_RATIO} hands the
 * lead to the other axis only when it clearly overtakes.
 *
 * <p>Gamepad and joystick axes are compared against their resting readings: the largest
 * deviation becomes the leading source once it reaches {@link #GAMEPAD_NOISE}, and the
 * capture fires once it reaches {@link #GAMEPAD_CONFIRM}.
 */
public final class AnalogCapture {

	/** Mouse travel (pixels) along the leading axis that completes a capture. */
	private static final double THRESHOLD = 40;

	/** Weight kept by the recency measure per mouse event. */
	private static final double RECENT_DECAY = 0.5;

	/** How far the other mouse axis must exceed the leading one to take over the lead. */
	private static final double SWITCH_RATIO = 1.5;

	/** Minimum recency measure for a mouse axis to count as moving. */
	private static final double NOISE_FLOOR = 1;

	/** Minimum axis deviation from rest for a gamepad or joystick axis to lead. */
	private static final double GAMEPAD_NOISE = 0.15;

	/** Axis deviation from rest that completes a capture. */
	private static final double GAMEPAD_CONFIRM = 0.6;

	private boolean active;
	private double restoreX;
	private double restoreY;
	private double lastX;
	private double lastY;
	private boolean hasLast;
	private double recentX;
	private double recentY;
	private double progressPx;
	private @Nullable String leading;
	private @Nullable String leadingDevice;
	private float @Nullable [] gamepadBaseline;
	/** Resting readings of raw joysticks, keyed by device GUID. */
	private final Map<String, float[]> rawBaselines = new HashMap<>();

	/** {@code true} between {@link #start} and the capture firing or being cancelled. */
	public boolean active() {
		return active;
	}

	/** The running measure as a fraction of a completed capture, for an on-screen readout. */
	public float progress() {
		return (float) Math.min(1, progressPx / THRESHOLD);
	}

	/** The source currently charging the measure, or {@code null} before any motion is seen. */
	public @Nullable String leadingSource() {
		return active ? leading : null;
	}

	/**
	 * The name of the device that currently leads the measure, or {@code null} while the
	 * lead is the mouse or nothing has moved yet.
	 */
	public @Nullable String leadingDeviceName() {
		return active ? leadingDevice : null;
	}

	/**
	 * Grabs the mouse and arms the measure, taking the current gamepad and joystick
	 * readings as their resting positions. Does nothing while already active.
	 */
	public void start() {
		if (active) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		active = true;
		hasLast = false;
		recentX = 0;
		recentY = 0;
		progressPx = 0;
		leading = null;
		leadingDevice = null;
		gamepadBaseline = GamepadInput.pollAxes();
		rawBaselines.clear();
		rawBaselines.putAll(GamepadInput.pollRawSticksByGuid());
		restoreX = mc.mouseHandler.xpos();
		restoreY = mc.mouseHandler.ypos();
		// Disabling the cursor gives unbounded relative motion, so travel is not capped by the
		// window edge; the start position is kept for stop() to put the cursor back.
		InputConstants.grabOrReleaseMouse(mc.getWindow().getWindow(), GLFW.GLFW_CURSOR_DISABLED,
			restoreX, restoreY);
	}

	/**
	 * Feeds a {@code mouseMoved} event into the measure, switching the leading axis when
	 * the other one clearly overtakes it and counting the move against the leading axis.
	 *
	 * @return the captured mouse axis once {@link #THRESHOLD} pixels have been travelled,
	 *         or {@code null} while still measuring; the capture is no longer active when
	 *         this returns a non-null value
	 */
	public @Nullable String mouseMoved(double xpos, double ypos) {
		if (!active) {
			return null;
		}
		double dx = 0;
		double dy = 0;
		// The first event after start only records a position; without a previous point its delta
		// would be the whole distance from the origin.
		if (hasLast) {
			dx = Math.abs(xpos - lastX);
			dy = Math.abs(ypos - lastY);
		}
		lastX = xpos;
		lastY = ypos;
		hasLast = true;
		// Halving per event means a steady 10 px per event settles near 20, so recent direction
		// outweighs old travel.
		recentX = recentX * RECENT_DECAY + dx;
		recentY = recentY * RECENT_DECAY + dy;
		// A lead held by a gamepad or joystick axis falls into the else branch, so mouse motion
		// above the noise floor takes the lead back and restarts progress.
		if (leading != null && InputSource.isMouseAxis(leading)) {
			boolean onX = InputSource.MOUSE_X.equals(leading);
			double lead = onX ? recentX : recentY;
			double other = onX ? recentY : recentX;
			// The noise floor check stops a near-idle other axis from stealing the lead when the
			// leading axis has decayed to almost zero.
			if (other >= NOISE_FLOOR && other > lead * SWITCH_RATIO) {
				leading = onX ? InputSource.MOUSE_Y : InputSource.MOUSE_X;
				progressPx = 0; // the new axis starts measuring from zero
			}
		} else {
			if (Math.max(recentX, recentY) < NOISE_FLOOR) {
				return null; // still below the noise floor: nothing to commit on yet
			}
			leading = recentX >= recentY ? InputSource.MOUSE_X : InputSource.MOUSE_Y;
			leadingDevice = null;
			progressPx = 0;
		}
		// Only the leading axis's own delta counts, so diagonal motion charges progress by one
		// component, not the length of the move.
		progressPx += InputSource.MOUSE_X.equals(leading) ? dx : dy;
		if (progressPx >= THRESHOLD) {
			String captured = leading;
			stop();
			return captured;
		}
		return null;
	}

	/**
	 * Per-frame poll of the gamepad and raw joystick axes. The axis furthest from its
	 * resting reading becomes the leading source once past {@link #GAMEPAD_NOISE}, and is
	 * reported once it reaches {@link #GAMEPAD_CONFIRM}. A device that appears mid-capture
	 * has its first reading taken as its rest.
	 *
	 * @return the captured source, or {@code null} to keep going
	 */
	public @Nullable String tick() {
		if (!active) {
			return null;
		}
		@Nullable String best = null;
		@Nullable String bestDevice = null;
		double mag = 0;
		float[] axes = GamepadInput.pollAxes();
		if (axes == null) {
			gamepadBaseline = null; // no gamepad: forget its rest pose
		} else if (gamepadBaseline == null) {
			gamepadBaseline = axes; // fresh pad connected mid-capture: its pose becomes rest
		} else {
			// Both the current reading and the baseline come from pollAxes, so they always hold
			// the same six axes.
			for (int i = 0; i < axes.length; i++) {
				double delta = Math.abs(axes[i] - gamepadBaseline[i]);
				// Strictly greater, so on a tie the earlier axis, and the gamepad over raw sticks,
				// keeps the lead.
				if (delta > mag) {
					mag = delta;
					best = InputSource.gamepadAxis(i);
					bestDevice = GamepadInput.gamepadName();
				}
			}
		}
		// Raw joysticks are compared against their own per-GUID rest readings.
		for (GamepadInput.RawStick raw : GamepadInput.pollRawSticks()) {
			float[] base = rawBaselines.get(raw.guid());
			if (base == null) {
				rawBaselines.put(raw.guid(), raw.axes()); // fresh device connected mid-capture
				continue;
			}
			// Axis counts of a raw device can differ between polls, so only the indices both
			// readings share are compared.
			for (int i = 0, n = Math.min(base.length, raw.axes().length); i < n; i++) {
				double delta = Math.abs(raw.axes()[i] - base[i]);
				if (delta > mag) {
					mag = delta;
					best = InputSource.rawAxis(raw.guid(), i);
					bestDevice = raw.name();
				}
			}
		}
		// Above the noise level the largest move leads; far enough, it commits.
		if (best != null && mag >= GAMEPAD_NOISE) {
			if (mag >= GAMEPAD_CONFIRM) {
				stop();
				return best;
			}
			leading = best;
			leadingDevice = bestDevice;
			// Mapped onto the mouse scale so progress() reads the same for both kinds of input: a
			// deviation of 0.3 gives 0.3 / 0.6 * 40 = 20 px, half the bar.
			progressPx = mag / GAMEPAD_CONFIRM * THRESHOLD;
		}
		return null;
	}

	/** Releases the mouse and tears the measure down without firing. A no-op while idle. */
	public void cancel() {
		if (active) {
			stop();
		}
	}

	/**
	 * Sets inactive before releasing, so the getters return null right after a capture fires.
	 */
	private void stop() {
		active = false;
		InputConstants.grabOrReleaseMouse(Minecraft.getInstance().getWindow().getWindow(),
			GLFW.GLFW_CURSOR_NORMAL, restoreX, restoreY);
	}

}
