package com.valneren.aeroworks.content.controls.console;

import com.mojang.blaze3d.platform.InputConstants;
import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.Config;
import com.valneren.aeroworks.compat.drivebysable.CableHubCompat;
import com.valneren.aeroworks.compat.simulated.SimulatedCompat;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.foundation.input.GamepadInput;
import com.valneren.aeroworks.foundation.input.InputSource;
import com.simibubi.create.foundation.utility.ControlsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side control: keyboard/gamepad polling → channel values → C2S packets. Drives channels for
 * every console block in the group, with flat socket indices rebased across members
 * ({@link #activeGroup}).
 *
 * <h3>Dispatch chain</h3>
 * <ol>
 *   <li>Key event → {@link #handleKey} → {@link #handleSource} matches the key name against every
 *   socket's channel bindings. No whitelist — if bound, it works. Axis matches create an
 *   {@code AxisState} and apply a step immediately.</li>
 *   <li>Gamepad buttons → {@link #handleSource} via {@code InputSource.gamepadButton(i)}; raw
 *   digital inputs via {@code InputSource.rawDigitalNamer}. Same dispatch chain.</li>
 *   <li>{@link #feedMouseDelta} — mouse-bound analog axes take raw mouse deltas.</li>
 *   <li>{@link #tickChannels} — every tick: held-key repeat and spring decay.</li>
 *   <li>Vanilla keys drained via {@link #onClientTick} if any channel binds them. Movement input is
 *   zeroed while controlling.</li>
 * </ol>
 *
 * <h3>Timing</h3>
 * {@code Config.consoleKeyRepeatDelayMs()} is the base key-repeat period. Intervals scale with
 * {@code travel.displayScale()} and inversely with {@code sensitivity}.
 */
public final class ConsoleControlClient {

	/**
	 * Full stick deflection at sensitivity 100 maps to ±15, before the travel clamp.
	 */
	static final int MAX_STEP = 15; // full-deflection magnitude for gamepad-driven axis values

	// Mouse gain, applied together with the user's 1-100 sensitivity.
	private static final double ANALOG_BASE_GAIN = 2.0;
	/**
	 * Minimum stick deadzone, on the -1..1 range, used even when the user deadzone scales lower.
	 */
	private static final double GAMEPAD_DRIFT_FLOOR = 0.1;

	// Key-repeat gain, applied together with the user's 1-100 sensitivity in scaledInterval.
	private static final int KEY_REPEAT_BASE_GAIN = 4;

	@Nullable
	private static BlockPos activePos; // the console block currently being controlled — anchor of activeGroup
	/** Every block in the joined group — flat socket indices rebase over it. */
	private static final List<BlockPos> activeGroup = new ArrayList<>();

	/**
	 * groupSocketCounts[i] is the socket count of activeGroup[i]. Both are rebuilt together in
	 * enter and cleared together in exit.
	 */
	private static int[] groupSocketCounts = new int[0]; // parallel to activeGroup

	/**
	 * The map is keyed by flat group socket, so the same channel id on different sockets gets
	 * separate state.
	 */
	private static final Map<String, AxisState> axisStates = new HashMap<>(); // "<socket>:<channelId>"
	private static final Set<Pulse> pendingPulses = new HashSet<>(); // buttons pulsed high by a scroll tap this tick
	private static final Set<Pulse> armedPulses = new HashSet<>(); // buttons pulsed high last tick, owing a 0 unless refreshed

	/**
	 * Holds the fractional wheel ticks not yet fired, and always carries the sign of the last
	 * consumed direction.
	 */
	private static double scrollAccum;
	private static final Set<Integer> typewriterHeld = new HashSet<>(); // Simulated typewriter keys currently awaiting release forwarding
	private static final Set<Integer> hubHeld = new HashSet<>(); // cable-hub keys awaiting release forwarding

	/**
	 * This is shared by every channel in the session. Any bound key or scroll tap postpones all
	 * key-driven springs.
	 */
	private static long lastBoundActionMs;
	private static Component sessionLabel = Component.empty();

	@Nullable
	private static boolean[] prevGamepadButtons;
	@Nullable
	private static Map<String, GamepadInput.RawDigital> prevRawDigital;

	private ConsoleControlClient() {
	}

	public static boolean isActive() {
		return activePos != null;
	}

	/** True when any loaded group member uses a mouse mode, or when no member is loaded. */
	public static boolean isMouseCaptured() {
		if (!isActive())
			return false;
		boolean anyConsole = false;
		for (int m = 0; m < activeGroup.size(); m++) {
			var be = consoleAt(m);
			if (be == null)
				continue;
			anyConsole = true;
			if (be.anyMouseMode())
				return true;
		}
		// With no member loaded (for example, chunks still arriving), the mouse stays captured so
		// the session does not drop mouse control.
		return !anyConsole; // keep the mouse while no member is loaded
	}

	/** Locally predicted channel value, or {@code fallback} when the channel isn't tracked. */
	public static int clientValue(int socket, String channelId, int fallback) {
		AxisState state = axisStates.get(key(socket, channelId));
		return state == null ? fallback : state.value;
	}

	private static String key(int socket, String channelId) {
		return socket + ":" + channelId;
	}

	// ─────────────────── enter / exit ───────────────────

	public static void enter(BlockPos pos) {
		// Entering any block of the already-joined group keeps the current session and its input
		// state.
		if (activePos != null && activeGroup.contains(pos))
			return; // already joined to this console — don't rebuild
		activePos = pos;
		activeGroup.clear();
		var level = Minecraft.getInstance().level;
		var counts = new ArrayList<Integer>();
		if (level != null && level.getBlockEntity(pos) instanceof ConsoleBlockEntity console) {
			for (var member : ConsoleGroup.of(console)) {
				activeGroup.add(member.getBlockPos());
				counts.add(member.socketCount());
			}
		}
		// When no console block entity exists yet, the group is just this block, with its socket
		// count read from the block's socket list (0 if there is no level).
		if (activeGroup.isEmpty()) { // no block entity yet: fall back to the lone block
			activeGroup.add(pos);
			counts.add(level != null && level.getBlockState(pos).getBlock() instanceof ConsoleBlock eb ? eb.sockets().size() : 0);
		}
		groupSocketCounts = counts.stream().mapToInt(Integer::intValue).toArray();
		beginSession();
	}

	/** Fresh input state every enter. */
	private static void beginSession() {
		// Gamepad edge baselines are reset to null, which leaves the first poll of a session to
		// set new ones.
		axisStates.clear();
		prevGamepadButtons = null;
		prevRawDigital = null;
		typewriterHeld.clear();
		hubHeld.clear();
		pendingPulses.clear();
		armedPulses.clear();
		scrollAccum = 0;

		var player = Minecraft.getInstance().player;
		if (player == null)
			return;
		// activePos is set before beginSession runs, so the label comes from the anchor block.
		sessionLabel = player.level().getBlockState(activePos).getBlock().getName();
		if (activeAnyMouseMode()) {
			var freeCamKey = Component.literal("[").append(AeroworksKeys.FREE_CAMERA.getTranslatedKeyMessage()).append("]");
			player.displayClientMessage(Component.translatable("message.aeroworks.console.entered_mouse", sessionLabel, freeCamKey), true);
		} else
			player.displayClientMessage(Component.translatable("message.aeroworks.console.entered_keys", sessionLabel), true);
	}

	public static void exit(String reasonKey) {
		// Captured before the fields are cleared, because isActive() reads activePos. This decides
		// whether the exit message is shown.
		boolean wasActive = isActive();
		var player = Minecraft.getInstance().player;
		activePos = null;
		activeGroup.clear();
		groupSocketCounts = new int[0];
		axisStates.clear();
		prevGamepadButtons = null;
		prevRawDigital = null;
		typewriterHeld.clear();
		hubHeld.clear();
		pendingPulses.clear();
		armedPulses.clear();
		scrollAccum = 0;
		// Unlike beginSession, exit also drops the typewriter association that onClientTick keeps
		// in sync.
		SimulatedCompat.clientDissociateTypewriter();
		if (player == null)
			return;
		if (!reasonKey.isEmpty())
			player.displayClientMessage(Component.translatable("message.aeroworks.console." + reasonKey), true);
		else if (wasActive)
			player.displayClientMessage(Component.translatable("message.aeroworks.console.exited", sessionLabel), true);
	}

	/** Local + C2S exit. */
	public static void requestExit() {
		if (activePos == null)
			return;
		// The packet is sent before exit(""), which nulls activePos.
		PacketDistributor.sendToServer(new C2SExitConsoleControl(activePos));
		exit("");
	}

	/** Exits locally, without notifying the server, if {@code pos} belongs to the active group. */
	public static void exitIfControlling(BlockPos pos) {
		if (activePos != null && activeGroup.contains(pos))
			exit("");
	}

	// ─────────────────── input ───────────────────

	/** @return whether the key is consumed from vanilla */
	public static boolean handleKey(InputConstants.Key key, boolean pressed) {
		// Releases of forwarded keys go back to their target before any channel binding sees them.
		if (!pressed && key.getType() == InputConstants.Type.KEYSYM
			&& (typewriterHeld.contains(key.getValue()) || hubHeld.contains(key.getValue())))
			return handleTypewriterKey(key.getValue(), false);

		// Channel sources match the key name against every socket's bindings.
		if (handleSource(key.getName(), pressed))
			return true;

		// A key that no channel binds may still go to a typewriter or cable hub; only KEYSYM keys
		// are forwarded.
		return key.getType() == InputConstants.Type.KEYSYM && handleTypewriterKey(key.getValue(), pressed);
	}

	/** Forwards a keycode to the anchor console's associated typewriter, or else to a cable hub there.
	 * Presses are remembered so their releases go to the same target. */
	private static boolean handleTypewriterKey(int key, boolean pressed) {
		if (!isActive())
			return false;
		var level = Minecraft.getInstance().level;
		if (!pressed) {
			if (typewriterHeld.remove(key)) {
				SimulatedCompat.clientForwardTypewriterKey(key, false);
				return true;
			}
			if (hubHeld.remove(key)) {
				CableHubCompat.clientForwardHubKey(level, typewriterPos(), key, false);
				return true;
			}
			return false;
		}
		// Once a key has been forwarded, its repeat presses are consumed here and not forwarded
		// again. Only the release goes to the target.
		if (typewriterHeld.contains(key) || hubHeld.contains(key))
			return true; // already forwarded; swallow the auto-repeat press
		BlockPos tw = typewriterPos();
		if (tw == null)
			return false;
		// The typewriter is tried first. The cable hub receives only keys the typewriter does not
		// bind.
		if (SimulatedCompat.typewriterKeyBound(level, tw, key)) {
			typewriterHeld.add(key);
			SimulatedCompat.clientForwardTypewriterKey(key, true);
			return true;
		}
		if (CableHubCompat.clientForwardHubKey(level, tw, key, true)) {
			hubHeld.add(key);
			return true;
		}
		return false;
	}

	/** The anchor console's associated typewriter, if any. */
	@Nullable
	private static BlockPos typewriterPos() {
		var member = consoleAt(0);
		return member == null ? null : member.typewriterPos();
	}

	/** Applies {@code source} to every module channel bound to it. */
	private static boolean handleSource(String source, boolean pressed) {
		if (!isActive())
			return false;
		boolean consumed = false;
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels()) {
				var id = channel.id();
				var config = module.channelConfig(channel);
				switch (channel) {
					case ControlChannel.Axis axis -> {
						// Key bindings on an analog-driven axis are neither applied nor consumed,
						// so that key still reaches vanilla.
						if (!keyDriven(module, axis))
							continue; // analog-driven: handled by feedMouseDelta/pollGamepadChannels
						boolean positiveMatch = source.equals(config.positiveKey());
						boolean negativeMatch = source.equals(config.negativeKey());
						if (!positiveMatch && !negativeMatch)
							continue;
						consumed = true;
						lastBoundActionMs = System.currentTimeMillis();
						AxisState state = state(socket, id);
						if (positiveMatch)
							state.positiveHeld = pressed;
						if (negativeMatch)
							state.negativeHeld = pressed;
						if (pressed) {
							applyAxisStep(socket, id, state, positiveMatch ? 1 : -1, config);
							// Stamping the step time after the immediate step makes the first
							// repeat wait a full interval.
							state.lastStepMs = lastBoundActionMs;
						}
					}
					case ControlChannel.Button ignored -> {
						if (!source.equals(config.positiveKey()))
							continue;
						consumed = true;
						// Latched buttons toggle on press only, so the release does nothing. Plain
						// buttons send 1 and 0 following the key.
						if (module.latchFor(id)) {
							if (pressed)
								toggleLatch(socket, id);
						} else
							send(socket, id, pressed ? 1 : 0);
					}
				}
			}
		}
		return consumed;
	}

	/** Mouse delta → analog-active mouse-bound axis channels. Does nothing unless the configured
	 * pixels-per-step is positive. */
	public static void feedMouseDelta(double dx, double dy) {
		if (!isActive())
			return;
		double pixelsPerStep = Config.consolePixelsPerStep();
		if (pixelsPerStep <= 0)
			return;
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels()) {
				if (!(channel instanceof ControlChannel.Axis) || !module.analogActiveFor(channel.id())
					|| !InputSource.isMouseAxis(module.analogSourceFor(channel.id())))
					continue;
				var config = module.channelConfig(channel);
				// Any mouse axis other than mouse.x is fed the vertical delta.
				double raw = "mouse.x".equals(module.analogSourceFor(channel.id())) ? dx : dy;
				if (Math.abs(raw) < config.tuning().deadzone())
					continue;
				if (config.invertInput())
					raw = -raw;
				AxisState state = state(socket, channel.id());
				// pixels accumulate; each displayScale-sized chunk moves the value by one
				state.accum += raw * ANALOG_BASE_GAIN * config.tuning().sensitivity() / 100.0;
				ChannelTravel travel = config.travel();
				int lo = travel.clampLow(), hi = travel.clampHigh();
				double pixelsPerDisplayStep = pixelsPerStep * travel.displayScale();
				boolean changed = false;
				// Each step costs pixelsPerStep × displayScale of accumulated motion. With 10
				// pixels per step and displayScale 2, 45 accumulated pixels give two steps with 5
				// left over. Movement stops at the clamp bounds.
				while (state.accum >= pixelsPerDisplayStep && state.value < hi) {
					state.accum -= pixelsPerDisplayStep;
					state.value++;
					changed = true;
				}
				while (state.accum <= -pixelsPerDisplayStep && state.value > lo) {
					state.accum += pixelsPerDisplayStep;
					state.value--;
					changed = true;
				}
				if (state.value == hi && state.accum > 0) // DISCARD, don't bank: banked pixels replay
					state.accum = 0; // as a burst on the first opposing motion
				if (state.value == lo && state.accum < 0)
					state.accum = 0;
				if (changed)
					send(socket, channel.id(), state.value);
			}
		}
	}

	/** Scroll ticks → bindings against {@code mouse.wheel.up/down}. Not consumed while the free-camera
	 * key is held or when no channel binds the wheel direction. */
	public static boolean feedScroll(double delta) {
		if (!isActive() || delta == 0)
			return false;
		// The remainder is cleared when the wheel reverses, so a leftover fraction from the old
		// direction cannot cancel or delay the first tap in the new one.
		if (scrollAccum != 0 && Math.signum(delta) != Math.signum(scrollAccum))
			scrollAccum = 0; // direction flipped: discard the leftover
		String source = delta > 0 ? "mouse.wheel.up" : "mouse.wheel.down";
		// When the scroll is not consumed, the accumulator does not advance. A scroll made while
		// free camera is held therefore never fires taps later.
		if (AeroworksKeys.isFreeCameraHeld() || !anyChannelBinds(source))
			return false;
		// whole ticks fire taps; fractions carry over
		scrollAccum += delta;
		while (scrollAccum >= 1) {
			scrollAccum -= 1;
			scrollTap("mouse.wheel.up");
		}
		while (scrollAccum <= -1) {
			scrollAccum += 1;
			scrollTap("mouse.wheel.down");
		}
		return true;
	}

	/** Whether any channel of the active group binds {@code source}. Drives the vanilla-key drain (so
	 * bound keys don't fire hotkeys) and the scroll check. */
	private static boolean anyChannelBinds(String source) {
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels())
				if (binds(module, channel, module.channelConfig(channel), source))
					return true;
		}
		return false;
	}

	/** Whether {@code channel} is bound to {@code source}; analog-driven axes never match. */
	private static boolean binds(MountedModule module, ControlChannel channel, ModuleConfig.ChannelConfig config, String source) {
		return switch (channel) {
			case ControlChannel.Axis axis -> keyDriven(module, axis)
				&& (source.equals(config.positiveKey()) || source.equals(config.negativeKey()));
			// Buttons bind only through positiveKey. Their negativeKey is never matched.
			case ControlChannel.Button ignored -> source.equals(config.positiveKey());
		};
	}

	/** A scroll tick on the bound channels: one step on an axis, a toggle on a latch, a one-tick pulse
	 * on other buttons (see {@link #pendingPulses}). */
	private static void scrollTap(String source) {
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels()) {
				var id = channel.id();
				var config = module.channelConfig(channel);
				if (!binds(module, channel, config, source))
					continue;
				switch (channel) {
					case ControlChannel.Axis ignored -> {
						boolean positive = source.equals(config.positiveKey());
						lastBoundActionMs = System.currentTimeMillis();
						AxisState state = state(socket, id);
						applyAxisStep(socket, id, state, positive ? 1 : -1, config);
						state.lastStepMs = lastBoundActionMs;
					}
					case ControlChannel.Button ignored -> {
						if (module.latchFor(id)) {
							toggleLatch(socket, id);
							continue;
						}
						// Non-latched buttons go high now. The matching 0 comes from flushPulses
						// on a later tick.
						send(socket, id, 1);
						pendingPulses.add(new Pulse(socket, id));
					}
				}
			}
		}
	}

	/** Lowers the pulses sent last tick — only ones not re-tapped this tick get a 0. */
	private static void flushPulses() {
		// A pulse sent high by a tap moves to armed at the next tick and is lowered one tick after
		// that unless it was tapped again. Continuous scrolling therefore keeps the button high
		// without a 0 in between.
		for (Pulse pulse : armedPulses)
			if (!pendingPulses.contains(pulse))
				send(pulse.socket(), pulse.channelId(), 0);
		armedPulses.clear();
		armedPulses.addAll(pendingPulses);
		pendingPulses.clear();
	}

	/** Zero movement input while controlling so bound keys can't move the player. */
	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!isActive())
			return;
		var input = event.getInput();
		input.forwardImpulse = 0;
		input.leftImpulse = 0;
		input.up = input.down = input.left = input.right = false;
		input.jumping = false;
		input.shiftKeyDown = false;
	}

	/** Per-tick work while controlling: typewriter association, draining bound vanilla keys, gamepad
	 * polling, pulse release and the autonomous tickers. */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onClientTick(ClientTickEvent.Post event) {
		if (!isActive())
			return;
		// keep the typewriter association in sync with the anchor console
		var member = consoleAt(0);
		SimulatedCompat.clientSyncTypewriterAssociation(
			Minecraft.getInstance().level, member == null ? null : member.typewriterPos());
		for (KeyMapping mapping : ControlsUtil.getControls())
			drain(mapping);
		var options = Minecraft.getInstance().options;
		drain(options.keyAttack);
		drain(options.keyUse);
		drain(options.keyPickItem);
		drain(options.keyDrop);
		drain(options.keySwapOffhand);
		for (KeyMapping hotbar : options.keyHotbarSlots)
			drain(hotbar);
		boolean inputPaused = Minecraft.getInstance().screen != null;
		// Gamepad edges are handled before flushPulses and tickChannels, so presses from this tick
		// count toward held-key repeat right away. Analog sticks are skipped while a screen is
		// open.
		pollGamepadButtons(inputPaused); // release half only while a screen covers input
		flushPulses();
		tickChannels();
		if (!inputPaused)
			pollGamepadChannels();
	}

	/** Press and release edges on every gamepad button and raw digital input. {@code releasesOnly} is
	 * the open-screen mode: held buttons still deliver their release, but no new press gets through
	 * behind the screen. */
	private static void pollGamepadButtons(boolean releasesOnly) {
		prevGamepadButtons = GamepadInput.pollButtonEdges(prevGamepadButtons,
			(i, pressed) -> {
				if (pressed && releasesOnly)
					return;
				handleSource(InputSource.gamepadButton(i), pressed);
			});
		prevRawDigital = GamepadInput.pollRawDigitalEdges(prevRawDigital,
			InputSource.rawDigitalNamer((source, pressed) -> {
				if (pressed && releasesOnly)
					return;
				handleSource(source, pressed);
			}));
	}

	/** Stick axes drive analog-active gamepad-bound axis channels (the mouse path's gamepad twin). */
	private static void pollGamepadChannels() {
		float[] live = GamepadInput.pollAxes();
		// Polled at most once per tick, and only if some channel uses a raw by-GUID stick.
		Map<String, float[]> raw = null; // by-GUID stick state, polled lazily once per tick
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels()) {
				if (!(channel instanceof ControlChannel.Axis) || !module.analogActiveFor(channel.id()))
					continue;
				var source = module.analogSourceFor(channel.id());
				int index = InputSource.gamepadAxisIndex(source);
				// Raw axes are resolved only when the source is not a standard gamepad axis index.
				var rawAxis = index >= 0 ? null : InputSource.rawAxisOf(source);
				if (index < 0 && rawAxis == null)
					continue; // not a gamepad source
				AxisState state = state(socket, channel.id());
				Double sample;
				if (index >= 0)
					sample = live == null ? null : (double) live[index];
				else {
					if (raw == null)
						raw = GamepadInput.pollRawSticksByGuid();
					float[] pad = raw.get(rawAxis.guid());
					sample = pad != null && rawAxis.axis() < pad.length ? (double) pad[rawAxis.axis()] : null;
				}
				// A missing sample (no pad, or an axis index beyond the pad's array) stops driving
				// without sending a value, so the last value stays.
				if (sample == null) { // no reading: stop driving
					state.gamepadDriving = false;
					continue;
				}
				var config = module.channelConfig(channel);
				// deadzone setting scaled to stick range, never below the drift floor
				double deadZone = Math.max(GAMEPAD_DRIFT_FLOOR, config.tuning().deadzone() / 20.0);
				double deflection = sample;
				int target = 0;
				if (Math.abs(deflection) > deadZone) {
					// Deflection past the deadzone is rescaled to 0..1, so the output starts at
					// zero right at the deadzone edge. For example, 0.6 with a 0.2 deadzone gives
					// (0.6 - 0.2) / 0.8 = 0.5. At sensitivity 100 that is 0.5 × 15 = 7.5, which
					// rounds to 8.
					double magnitude = (Math.abs(deflection) - deadZone) / (1.0 - deadZone) * Math.signum(deflection);
					magnitude *= config.tuning().sensitivity() / 100.0;
					if (config.invertInput())
						magnitude = -magnitude;
					target = config.travel().clamp(Math.round((float) (magnitude * MAX_STEP)));
				}
				// An idle stick that is not driving skips the axis entirely, leaving state.value
				// exactly as other sources set it.
				if (target == 0 && !state.gamepadDriving)
					continue; // stick idle and not driving: leave the value to other sources
				// While the stick is deflected this flag stays true. The first idle sample then
				// sends the 0 once and clears the flag, so later idle ticks leave keys and mouse
				// free to drive the same axis.
				state.gamepadDriving = target != 0; // the return to zero is sent once, then driving stops
				if (state.value != target) {
					state.value = target;
					state.accum = 0;
					send(socket, channel.id(), target);
				}
			}
		}
	}

	// ─────────────────── autonomous tickers (each tick) ───────────────────

	/** Held-key repeat steps key-driven axes; released axes spring back toward zero after
	 * {@code springDelayMs}. */
	private static void tickChannels() {
		long now = System.currentTimeMillis();
		long tickMs = Config.consoleKeyRepeatDelayMs(); // base repeat period
		int count = activeSocketCount();
		for (int socket = 0; socket < count; socket++) {
			var module = activeModule(socket);
			if (module == null)
				continue;
			for (ControlChannel channel : module.channels()) {
				if (!(channel instanceof ControlChannel.Axis axis) || !keyDriven(module, axis))
					continue;
				var id = channel.id();
				var config = module.channelConfig(channel);
				ModuleConfig.ChannelTuning tuning = config.tuning();
				ChannelTravel travel = config.travel();
				AxisState state = state(socket, id);
				boolean held = state.positiveHeld || state.negativeHeld;
				int before = state.value;

				if (held) {
					// one tuning step per elapsed interval; slower for larger displayScale, faster
					// for higher sensitivity
					long interval = scaledInterval(tickMs, travel.displayScale(), KEY_REPEAT_BASE_GAIN * tuning.sensitivity());
					long elapsed = now - state.lastStepMs;
					if (elapsed >= interval) {
						// catch up on missed intervals (capped), carrying the remainder forward
						int steps = (int) Math.min(elapsed / interval, 31);
						state.value = travel.clamp(tuning.stepValue(state.value,
							state.positiveHeld ? 1 : -1, steps));
						// Backdating by the remainder keeps the repeat cadence steady instead of
						// restarting it at each step. With an interval of 50 ms and 130 ms
						// elapsed, two steps apply and lastStepMs becomes now - 30, so the next
						// step comes 20 ms later.
						state.lastStepMs = now - elapsed % interval;
					}
				}

				trySpringStep(axis, config, state, held, now, tickMs);
				if (state.value != before) {
					state.accum = 0;
					send(socket, id, state.value);
				}
			}
		}
	}

	/** Spring-back tick: runs after the spring delay once keys are released, or immediately while the
	 * held key points back toward zero. */
	private static void trySpringStep(ControlChannel.Axis axis, ModuleConfig.ChannelConfig config, AxisState state,
									  boolean held, long now, long tickMs) {
		ModuleConfig.ChannelTuning tuning = config.tuning();
		ChannelTravel travel = config.travel();
		long interval = scaledInterval(tickMs, travel.displayScale(), tuning.springSpeed());
		// only axes with at least one bound key spring back
		boolean bound = !config.positiveKey().isEmpty() || !config.negativeKey().isEmpty();
		if (axis.springBackOffered() && config.springBack() && !config.latch() && bound && state.value != 0) {
			// A held key recenters when it points back toward zero. For example, with the value at
			// +3 and only the negative key held, the spring runs immediately instead of waiting
			// out the delay.
			boolean recentering = held && (state.value > 0) != state.positiveHeld;
			// With no key held, the spring delay counts from the last bound action on any channel
			// in the group, not just this one.
			boolean springEnabled = held ? recentering : now - lastBoundActionMs >= tuning.springDelayMs();
			if (springEnabled) {
				long elapsed = now - state.lastSpringMs;
				if (elapsed >= interval) {
					// catch up on missed intervals, one step at a time
					int steps = (int) Math.min(elapsed / interval, MAX_STEP);
					for (int i = 0; i < steps; i++)
						state.value = Integer.signum(state.value)
							* tuning.stepMagnitude(Math.abs(state.value), false);
					state.lastSpringMs = now - elapsed % interval; // no catch-up burst, no dropped fraction
				}
				return;
			}
		}
		// When springing is not allowed, the spring clock is kept one interval behind now. The
		// moment it becomes allowed, elapsed >= interval holds and the first step fires at once.
		state.lastSpringMs = now - interval; // so the first step fires as soon as springing is allowed
	}

	/** Axes with an active analog source ignore key bindings. */
	private static boolean keyDriven(MountedModule module, ControlChannel.Axis channel) {
		return !module.analogActiveFor(channel.id());
	}

	/** Ticker interval: a gain of 100 gives {@code tickMs × displayScale}; higher gain is faster. */
	private static long scaledInterval(long tickMs, int displayScale, long gain) {
		// The floor of 1 keeps the interval positive, so the elapsed / interval divisions in the
		// tickers never divide by zero when the product rounds down. With tickMs 100, displayScale
		// 2 and gain 4 × 50 = 200: 100 × 100 × 2 / 200 = 100 ms.
		return Math.max(1, (tickMs * 100L * displayScale) / gain);
	}

	private static AxisState state(int socket, String channelId) {
		// A new state is seeded with the module's synced value, and its spring clock starts now,
		// so a fresh spring does not fire at once.
		return axisStates.computeIfAbsent(key(socket, channelId), k -> {
			AxisState state = new AxisState();
			state.lastSpringMs = System.currentTimeMillis();
			// seed from the module's synced value so the first touch doesn't jump from zero
			var module = activeModule(socket);
			if (module != null && module.channel(channelId) != null)
				state.value = module.value(channelId);
			return state;
		});
	}

	private static void toggleLatch(int socket, String channelId) {
		AxisState state = state(socket, channelId);
		// A latch holds only 0 or 1. Any nonzero value toggles to 0.
		state.value = state.value != 0 ? 0 : 1;
		send(socket, channelId, state.value);
	}

	/** A move sets the value and clears the remainder; a clamped no-op leaves both untouched. */
	private static void applyAxisStep(int socket, String channelId, AxisState state, int direction, ModuleConfig.ChannelConfig config) {
		int next = config.travel().clamp(config.tuning().stepValue(state.value, direction, 1));
		// When the clamp leaves the value unchanged, no packet is sent and the mouse remainder is
		// kept.
		if (next == state.value)
			return;
		state.value = next;
		state.accum = 0;
		send(socket, channelId, next);
	}

	private static void send(int socket, String channelId, int value) {
		MemberSlot slot = resolveSocket(socket);
		if (slot == null)
			return;
		PacketDistributor.sendToServer(new C2SConsoleChannel(activeGroup.get(slot.member()),
			(byte) slot.localSocket(), channelId, (byte) value));
	}

	/** Discards pending clicks and the down state of a vanilla mapping if any channel binds its key.
	 * Keys no channel binds are left alone. */
	private static void drain(KeyMapping mapping) {
		// Whether a mapping is drained depends on its current key name, so rebinding a vanilla key
		// changes which mappings get drained.
		if (!anyChannelBinds(mapping.getKey().getName()))
			return;
		// All queued clicks are consumed so that a bound key fires no vanilla action this tick.
		// setDown(false) also clears the held state.
		while (mapping.consumeClick()) {
		}
		mapping.setDown(false);
	}

	/** Keyboard edges while controlling: Esc leaves control, every other key goes to {@link #handleKey}.
	 * OS auto-repeat is left out (held keys repeat in {@link #tickChannels}); behind an open screen
	 * only releases get through. */
	@SubscribeEvent
	public static void onKeyInput(InputEvent.Key event) {
		if (!isActive() || event.getAction() == GLFW.GLFW_REPEAT)
			return;
		boolean pressed = event.getAction() == GLFW.GLFW_PRESS;
		if (pressed && event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
			requestExit();
			return;
		}
		if (pressed && Minecraft.getInstance().screen != null)
			return;
		handleKey(InputConstants.getKey(event.getKey(), event.getScanCode()), pressed);
	}

	/** Mouse buttons while controlling go to {@link #handleKey}; a consumed button is kept from the game. */
	@SubscribeEvent
	public static void onMouseButton(InputEvent.MouseButton.Pre event) {
		boolean pressed = event.getAction() == GLFW.GLFW_PRESS;
		if (!isActive() || (pressed && Minecraft.getInstance().screen != null))
			return;
		if (handleKey(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), pressed))
			event.setCanceled(true);
	}

	/** The wheel while controlling goes to {@link #feedScroll}; a consumed scroll leaves the hotbar alone. */
	@SubscribeEvent
	public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
		if (feedScroll(event.getScrollDeltaY()))
			event.setCanceled(true);
	}

	/** Logging out ends the session. */
	@SubscribeEvent
	public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
		if (isActive())
			exit("");
	}

	/** Hides the crosshair while controlling. */
	@SubscribeEvent
	public static void onCrosshairRender(RenderGuiLayerEvent.Pre event) {
		if (VanillaGuiLayers.CROSSHAIR.equals(event.getName()) && isActive())
			event.setCanceled(true);
	}

	// ─────────────────── active-group socket rebase ───────────────────

	/** Total flat sockets across the active group. */
	public static int activeSocketCount() {
		int total = 0;
		for (int count : groupSocketCounts)
			total += count;
		return total;
	}

	/** The mounted module behind a flat group socket. */
	@Nullable
	public static MountedModule activeModule(int socket) {
		MemberSlot slot = resolveSocket(socket);
		if (slot == null)
			return null;
		var member = consoleAt(slot.member());
		return member == null ? null : member.module(slot.localSocket());
	}

	private record MemberSlot(int member, int localSocket) {}

	@Nullable
	private static MemberSlot resolveSocket(int socket) {
		int base = 0;
		for (int member = 0; member < groupSocketCounts.length; member++) {
			// Flat sockets map onto members in group order. With counts [4, 3], socket 5 falls in
			// member 1 as local socket 1. A negative socket, or one past the total of 7, yields
			// null.
			if (socket < base + groupSocketCounts[member])
				return socket >= base ? new MemberSlot(member, socket - base) : null;
			base += groupSocketCounts[member];
		}
		return null;
	}

	@Nullable
	private static ConsoleBlockEntity consoleAt(int member) {
		var level = Minecraft.getInstance().level;
		if (level == null || member < 0 || member >= activeGroup.size())
			return null;
		return level.getBlockEntity(activeGroup.get(member)) instanceof ConsoleBlockEntity console ? console : null;
	}

	private static boolean activeAnyMouseMode() {
		int count = activeSocketCount();
		for (int i = 0; i < count; i++) {
			var module = activeModule(i);
			if (module != null && module.anyMouseMode())
				return true;
		}
		return false;
	}

	/** Per-channel client state: predicted value, mouse remainder, held keys and timers.
	 * {@link #clientValue} reads the value. */
	private static final class AxisState {
		int value;
		double accum;
		boolean positiveHeld;
		boolean negativeHeld;
		/**
		 * Set only by pollGamepadChannels. The mouse and key paths do not clear it.
		 */
		boolean gamepadDriving; // the stick moved this axis off zero and its return hasn't been sent yet
		long lastStepMs;
		long lastSpringMs;
	}

	/** A button pulsed high by a scroll tap, owing a release on a later tick. */
	private record Pulse(int socket, String channelId) {}
}
