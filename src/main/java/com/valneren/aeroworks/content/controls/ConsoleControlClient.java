package com.valneren.aeroworks.content.controls;

import com.mojang.blaze3d.platform.InputConstants;
import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.Config;
import com.valneren.aeroworks.compat.simulated.SimulatedCompat;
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
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of console control.
 *
 * <p>A <em>console group</em> is the set of linked consoles entered together. Their sockets are numbered
 * sequentially across members ({@link #activeSocketCount}), and {@link #resolveSocket} maps such an index
 * back to its member console and local socket.
 *
 * <p>Each axis is driven either by its keyboard binds or by its analog source (mouse motion or a gamepad
 * axis), depending on whether an analog source is active for it. Key-driven axes step on press, repeat
 * while held and can spring back to zero; scroll notches step axes, toggle latches and pulse buttons;
 * gamepad buttons are routed like keys. Values are tracked locally in {@link #axisStates} and sent to the
 * server with {@link C2SConsoleChannel}.
 */
public final class ConsoleControlClient {

    private ConsoleControlClient() {}

    /** Tracked state of one socket channel: its value, analog accumulator, held keys and step timers. */
    private static final class AxisState {
        int value;
        double accum;

        boolean positiveHeld;
        boolean negativeHeld;

        /** Set while a gamepad sample is holding this axis off zero. */
        boolean gamepadDriving;

        long lastStepMs;
        long lastSpringMs;
    }

    private static @Nullable BlockPos activePos;
    /** Every console in the active control group. Socket indices run sequentially across all of them. */
    private static final List<BlockPos> activeGroup = new ArrayList<>();
    /** Per-member socket counts, index-aligned with {@link #activeGroup}. */
    private static int[] groupSocketCounts = new int[0];

    private static final Map<String, AxisState> axisStates = new HashMap<>();
    private static final Set<Pulse> pendingPulses = new HashSet<>();
    private static final Set<Pulse> armedPulses = new HashSet<>();
    private static double scrollAccum;
    private static final Set<Integer> typewriterHeld = new HashSet<>();
    /** Last time a bound key or scroll notch stepped a key-driven axis; the spring-back waits this out. */
    private static long lastBoundActionMs;
    private static Component sessionLabel = Component.empty();
    /** Previous-tick gamepad button snapshot for edge detection; {@code null} until the first poll. */
    private static boolean @Nullable [] prevGamepadButtons;
    /** Previous-tick snapshot of raw-HID digital inputs for edge detection; {@code null} until the first poll. */
    private static @Nullable Map<String, GamepadInput.RawDigital> prevRawDigital;

    /** Steps across the full axis travel. */
    static final int MAX_STEP = 15;

    /** Gain applied to mouse motion before sensitivity scaling. */
    private static final double ANALOG_BASE_GAIN = 2.0;
    /** Minimum gamepad deadzone; the user deadzone can only raise it. */
    private static final double GAMEPAD_DRIFT_FLOOR = 0.10;
    /** Multiplier on sensitivity for the held-key repeat rate. */
    private static final int KEY_REPEAT_BASE_GAIN = 4;

    public static boolean isActive() {
        return activePos != null;
    }

    /**
     * True while a console session is active and any member console is in mouse mode, or while no member
     * console block entity has resolved yet.
     */
    public static boolean isMouseCaptured() {
        if (!isActive()) return false;
        boolean anyConsole = false;
        for (int m = 0; m < activeGroup.size(); m++) {
            ConsoleBlockEntity be = consoleAt(m);
            if (be == null) continue;
            anyConsole = true;
            if (be.anyMouseMode()) return true;
        }
        // No member console resolved yet: default to capturing.
        return !anyConsole;
    }

    /** Client-side value of a socket channel, or {@code fallback} if it has no tracked state this session. */
    public static int clientValue(int socket, String channelId, int fallback) {
        AxisState st = axisStates.get(key(socket, channelId));
        return st == null ? fallback : st.value;
    }

    /** Session key for one socket channel. */
    private static String key(int socket, String channelId) {
        return socket + ":" + channelId;
    }

    public static void enter(BlockPos pos) {
        // Already inside this group - no-op.
        if (activePos != null && activeGroup.contains(pos)) return;
        activePos = pos;
        activeGroup.clear();
        ClientLevel level = Minecraft.getInstance().level;
        // Socket counts, index-aligned with activeGroup.
        List<Integer> counts = new ArrayList<>();
        if (level != null && level.getBlockEntity(pos) instanceof ConsoleBlockEntity origin) {
            for (ConsoleBlockEntity member : ConsoleGroup.of(origin)) {
                activeGroup.add(member.getBlockPos());
                counts.add(member.socketCount());
            }
        }
        // Solo fallback when the block entity isn't available: the origin block's socket count.
        if (activeGroup.isEmpty()) {
            activeGroup.add(pos);
            counts.add(level != null && level.getBlockState(pos).getBlock() instanceof ConsoleBlock cb
                ? cb.sockets().size() : 0);
        }
        // activeGroup and this array must stay the same length and order; resolveSocket and
        // consoleAt index both by member.
        groupSocketCounts = counts.stream().mapToInt(Integer::intValue).toArray();
        beginSession();
    }

    private static void beginSession() {
        axisStates.clear();
        prevGamepadButtons = null;
        prevRawDigital = null;
        typewriterHeld.clear();
        pendingPulses.clear();
        armedPulses.clear();
        scrollAccum = 0.0;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // beginSession runs only after enter has set activePos, so getBlockState never sees null
        // here.
        sessionLabel = player.level().getBlockState(activePos).getBlock().getName();
        if (activeAnyMouseMode()) {
            Component key = Component.literal("[").append(AeroworksKeys.FREE_CAMERA.getTranslatedKeyMessage()).append("]");
            player.displayClientMessage(Component.translatable("message.aeroworks.console.entered_mouse", sessionLabel, key), true);
        } else {
            player.displayClientMessage(Component.translatable("message.aeroworks.console.entered_keys", sessionLabel), true);
        }
    }

    public static void exit(String reasonKey) {
        // Captured before the fields are cleared so the exit message appears only when a session
        // actually ended.
        boolean wasActive = isActive();
        LocalPlayer player = Minecraft.getInstance().player;
        activePos = null;
        activeGroup.clear();
        groupSocketCounts = new int[0];
        axisStates.clear();
        prevGamepadButtons = null;
        prevRawDigital = null;
        typewriterHeld.clear();
        pendingPulses.clear();
        armedPulses.clear();
        scrollAccum = 0.0;
        // Key-forward state is released along with the session so the typewriter isn't left
        // associated after exit.
        SimulatedCompat.clientDissociateTypewriter();
        if (player == null) return;
        if (!reasonKey.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.aeroworks.console." + reasonKey), true);
        } else if (wasActive) {
            player.displayClientMessage(Component.translatable("message.aeroworks.console.exited", sessionLabel), true);
        }
    }

    public static void requestExit() {
        if (activePos == null) return;
        PacketDistributor.sendToServer(new C2SExitConsoleControl(activePos));
        // The local state is cleared right away, without waiting for a reply from the server.
        exit("");
    }

    public static void exitIfControlling(BlockPos pos) {
        if (activePos != null && activeGroup.contains(pos)) exit("");
    }

    // --- Input ----------------------------------------------------------------

    public static boolean handleKey(InputConstants.Key key, boolean pressed) {
        // A release of a key whose press went to the typewriter goes back there first,
        // even if a console bind now matches the key.
        if (!pressed && key.getType() == InputConstants.Type.KEYSYM && typewriterHeld.contains(key.getValue())) {
            return handleTypewriterKey(key.getValue(), false);
        }
        if (handleSource(key.getName(), pressed)) return true;
        // Only keyboard keys (KEYSYM) can reach the typewriter. Mouse buttons and scancodes stop
        // at console binds.
        return key.getType() == InputConstants.Type.KEYSYM && handleTypewriterKey(key.getValue(), pressed);
    }

    /**
     * Forward a key to the typewriter bound to the anchor console. Presses are forwarded only while a
     * session is active, the free-camera key isn't held and the typewriter binds the key; a release is
     * forwarded only if its press was.
     */
    private static boolean handleTypewriterKey(int key, boolean pressed) {
        if (!isActive()) return false;
        if (!pressed) {
            // The release is handled only if the press was forwarded; otherwise the key falls
            // through to other handlers.
            if (!typewriterHeld.remove(key)) return false;
            SimulatedCompat.clientForwardTypewriterKey(key, false);
            return true;
        }
        if (AeroworksKeys.isFreeCameraHeld()) return false;
        if (typewriterHeld.contains(key)) return true; // swallow OS key repeat, forward the first press only
        ConsoleBlockEntity anchor = consoleAt(0);
        if (anchor != null
            && SimulatedCompat.typewriterKeyBound(Minecraft.getInstance().level, anchor.typewriterPos(), key)) {
            typewriterHeld.add(key);
            SimulatedCompat.clientForwardTypewriterKey(key, true);
            return true;
        }
        return false;
    }

    private static boolean handleSource(String name, boolean pressed) {
        // Releases pass even while the free-camera key is held, so keys pressed before it are not
        // left marked as held.
        if (!isActive() || pressed && AeroworksKeys.isFreeCameraHeld()) return false;
        boolean acted = false;
        int total = activeSocketCount();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                String id = ch.id();
                var cfg = module.channelConfig(ch);
                switch (ch) {
                    case ControlChannel.Axis axis -> {
                        // An axis with an active analog source ignores its keyboard binds.
                        if (!keyDriven(module, axis)) continue;
                        boolean isPos = name.equals(cfg.positiveKey());
                        boolean isNeg = name.equals(cfg.negativeKey());
                        if (!(isPos || isNeg)) continue;
                        acted = true;
                        lastBoundActionMs = System.currentTimeMillis();
                        AxisState state = state(i, id);
                        // Track the held state per direction; only the key release clears it.
                        if (isPos) state.positiveHeld = pressed;
                        if (isNeg) state.negativeHeld = pressed;
                        if (pressed) {
                            applyAxisStep(i, id, state, isPos ? 1 : -1, cfg);
                            // Pressing restarts the repeat timer, so the first auto-repeat comes a
                            // full interval after the press step.
                            state.lastStepMs = lastBoundActionMs;
                        }
                    }
                    case ControlChannel.Button ignored -> {
                        if (name.equals(cfg.positiveKey())) {
                            acted = true;
                            if (module.latchFor(id)) {
                                if (pressed) toggleLatch(i, id);
                            } else {
                                send(i, id, pressed ? 1 : 0);
                            }
                        }
                    }
                }
            }
        }
        return acted;
    }

    /**
     * Relative mouse motion -> axes whose analog source is a mouse axis. Motion is deadzone-gated,
     * optionally inverted, scaled by sensitivity and accumulated into whole steps of travel.
     */
    public static void feedMouseDelta(double dx, double dy) {
        if (!isActive()) return;
        // Configured pixels per step, stretched below by the output's display_scale.
        double pxPerStep = Config.consolePixelsPerStep();
        if (pxPerStep <= 0) return; // 0 = mouse input off
        int total = activeSocketCount();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                if (!(ch instanceof ControlChannel.Axis) || !module.analogActiveFor(ch.id())
                    || !InputSource.isMouseAxis(module.analogSourceFor(ch.id()))) continue;
                ModuleConfig.ChannelConfig cfg = module.channelConfig(ch);
                double delta = "mouse.x".equals(module.analogSourceFor(ch.id())) ? dx : dy;
                // Sub-deadzone movement is ignored.
                if (Math.abs(delta) < cfg.tuning().deadzone()) continue;
                if (cfg.invertInput()) delta = -delta;
                AxisState st = state(i, ch.id());
                // Example: 10 px of motion at sensitivity 50 adds 10*2*0.5 = 10 to accum. With 20
                // px per step and display scale 1, that is half a step.
                st.accum += delta * ANALOG_BASE_GAIN * cfg.tuning().sensitivity() / 100.0;
                ChannelTravel travel = cfg.travel();
                int lo = travel.clampLow(), hi = travel.clampHigh();
                // One step of travel in accumulated pixels.
                double unit = pxPerStep * travel.displayScale();
                boolean moved = false;
                // Each loop stops at the travel limit, so leftover accum past a limit is cleared
                // just below instead of piling up.
                while (st.accum >= unit && st.value < hi) { st.accum -= unit; st.value++; moved = true; }
                while (st.accum <= -unit && st.value > lo) { st.accum += unit; st.value--; moved = true; }
                // At a limit, drop the overshoot so a reversal responds immediately.
                if (st.value == hi && st.accum > 0) st.accum = 0;
                if (st.value == lo && st.accum < 0) st.accum = 0;
                if (moved) send(i, ch.id(), st.value);
            }
        }
    }

    /** Mouse-wheel ticks -> axes step, latching buttons toggle, other buttons pulse. */
    public static void feedScroll(double delta) {
        if (!isActive() || AeroworksKeys.isFreeCameraHeld()) return;
        // A direction flip discards any partial tick in the old direction; delta == 0 leaves it alone.
        if (delta != 0 && scrollAccum != 0 && Math.signum(delta) != Math.signum(scrollAccum)) scrollAccum = 0;
        scrollAccum += delta;
        while (scrollAccum >= 1.0) { scrollAccum -= 1.0; scrollTap("mouse.wheel.up"); }
        while (scrollAccum <= -1.0) { scrollAccum += 1.0; scrollTap("mouse.wheel.down"); }
    }

    /** One scroll notch: step key-driven axes, toggle latches, pulse plain buttons. */
    private static void scrollTap(String name) {
        int total = activeSocketCount();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                String id = ch.id();
                var cfg = module.channelConfig(ch);
                switch (ch) {
                    case ControlChannel.Axis axis -> {
                        if (!keyDriven(module, axis)) continue;
                        boolean isPos = name.equals(cfg.positiveKey());
                        boolean isNeg = name.equals(cfg.negativeKey());
                        if (!(isPos || isNeg)) continue;
                        lastBoundActionMs = System.currentTimeMillis();
                        AxisState st = state(i, id);
                        applyAxisStep(i, id, st, isPos ? 1 : -1, cfg);
                        // Reset the hold-repeat timer so a held key's first repeat lands a full
                        // interval after the last notch.
                        st.lastStepMs = lastBoundActionMs;
                    }
                    case ControlChannel.Button ignored -> {
                        if (!name.equals(cfg.positiveKey())) continue;
                        if (module.latchFor(id)) {
                            toggleLatch(i, id);
                        } else {
                            // Scroll is a tap, not a hold - press now, release on a later tick (see
                            // flushPulses).
                            send(i, id, 1);
                            pendingPulses.add(new Pulse(i, id));
                        }
                    }
                }
            }
        }
    }

    /**
     * Emit the releases deferred by scroll taps. A button scrolled again since the previous flush stays
     * high; otherwise it is released one flush after its tap.
     */
    private static void flushPulses() {
        // A pulse is released on the flush after it was armed, so the server sees a 1 for at least
        // one full tick before the 0.
        for (Pulse p : armedPulses) {
            if (!pendingPulses.contains(p)) send(p.socket(), p.channelId(), 0);
        }
        armedPulses.clear();
        // Pulses from this tick become armed and are released on the next flush unless a new notch
        // renews them.
        armedPulses.addAll(pendingPulses);
        pendingPulses.clear();
    }

    // --- Player-input suppression ---------------------------------------------

    /** Zero all movement input (walking, jumping, sneaking) while a console session is active. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!isActive()) return;
        Input input = event.getInput();
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    // --- Tick pump + hold-repeat -----------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!isActive()) return;
        // Keep the anchor console's typewriter association in sync.
        ConsoleBlockEntity anchor = consoleAt(0);
        SimulatedCompat.clientSyncTypewriterAssociation(
            Minecraft.getInstance().level, anchor == null ? null : anchor.typewriterPos());
        // New presses are ignored while a screen is open or the free-camera key is held.
        boolean yielding = Minecraft.getInstance().screen != null || AeroworksKeys.isFreeCameraHeld();
        // Drain vanilla key mappings every tick so they don't act on the player during the session.
        for (KeyMapping key : ControlsUtil.getControls()) drain(key);
        Options opt = Minecraft.getInstance().options;
        drain(opt.keyAttack);
        drain(opt.keyUse);
        drain(opt.keyPickItem);
        drain(opt.keyDrop);
        drain(opt.keySwapOffhand);
        for (KeyMapping slot : opt.keyHotbarSlots) drain(slot);
        // Button edges are polled even while yielding so releases still reach handleSource, and
        // the snapshot stays current and doesn't fire stale edges later.
        pollGamepadButtons(yielding);
        // Flushed before tickChannels and gamepad polling. Scroll input comes between ticks, so a
        // notch is armed on the first tick and released on the second.
        flushPulses();
        tickChannels();
        // Gamepad axes run after tickChannels so an analog value set this tick isn't overwritten
        // by key repeat in the same tick.
        if (!yielding) pollGamepadChannels();
    }

    /**
     * Route gamepad button edges ({@link GamepadInput#pollButtonEdges}) and raw-HID digital edges
     * ({@link GamepadInput#pollRawDigitalEdges}) through {@link #handleSource} under their binding names.
     */
    private static void pollGamepadButtons(boolean yielding) {
        prevGamepadButtons = GamepadInput.pollButtonEdges(prevGamepadButtons, (button, pressed) -> {
            // Presses are dropped while yielding; releases always route so a held bind isn't stranded.
            if (pressed && yielding) return;
            handleSource(InputSource.gamepadButton(button), pressed);
        });
        prevRawDigital = GamepadInput.pollRawDigitalEdges(prevRawDigital,
            InputSource.rawDigitalNamer((name, pressed) -> {
                if (pressed && yielding) return;
                handleSource(name, pressed);
            }));
    }

    /**
     * Drive every axis whose active analog source is a gamepad axis or a raw-HID stick axis. The sample is
     * deadzone-gated, sensitivity-scaled, optionally inverted and snapped to a clamped travel step. An axis
     * whose source can't be read this tick stops being gamepad-driven.
     */
    private static void pollGamepadChannels() {
        float[] gp = GamepadInput.pollAxes();
        // Raw-HID samples keyed by pad GUID, polled at most once per tick.
        Map<String, float[]> stickByGuid = null;
        int total = activeSocketCount();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                if (!(ch instanceof ControlChannel.Axis) || !module.analogActiveFor(ch.id())) continue;
                String src = module.analogSourceFor(ch.id());
                int idx = InputSource.gamepadAxisIndex(src);
                InputSource.RawAxis raw = idx >= 0 ? null : InputSource.rawAxisOf(src);
                if (idx < 0 && raw == null) continue;
                AxisState st = state(i, ch.id());
                Double v;
                if (idx >= 0) {
                    // gp is indexed without a bounds check, so gamepadAxisIndex must return an
                    // index within the polled array.
                    v = gp == null ? null : (double) gp[idx];
                } else {
                    // Polled lazily, so raw HID is read only when some channel actually maps a raw
                    // stick.
                    if (stickByGuid == null) stickByGuid = GamepadInput.pollRawSticksByGuid();
                    float[] guidAxes = stickByGuid.get(raw.guid());
                    v = guidAxes == null || raw.axis() >= guidAxes.length ? null : (double) guidAxes[raw.axis()];
                }
                // Clearing gamepadDriving here lets a later neutral reading be ignored, so the
                // axis isn't forced back to 0.
                if (v == null) { st.gamepadDriving = false; continue; } // not read: don't fight keys
                var cfg = module.channelConfig(ch);
                // Stick deadzone 0..20 scaled to 0..1, never below the drift floor.
                double deadzone = Math.max(GAMEPAD_DRIFT_FLOOR, cfg.tuning().deadzone() / 20.0);
                double value = v;
                int target = 0;
                if (Math.abs(value) > deadzone) {
                    // Rescales the part past the deadzone to 0..1 so output starts at zero at the
                    // deadzone edge. Example: deadzone 0.1 and a sample of 0.55 give 0.5, which at
                    // sensitivity 100 rounds to step 8 of 15.
                    double normalized = (Math.abs(value) - deadzone) / (1.0 - deadzone) * Math.signum(value);
                    normalized *= cfg.tuning().sensitivity() / 100.0;
                    if (cfg.invertInput()) normalized = -normalized;
                    target = cfg.travel().clamp(Math.round((float) (normalized * MAX_STEP)));
                }
                // A neutral stick leaves the axis alone unless it was the one holding it off zero.
                if (target == 0 && !st.gamepadDriving) continue;
                st.gamepadDriving = target != 0;
                if (st.value != target) {
                    st.value = target;
                    st.accum = 0;
                    send(i, ch.id(), target);
                }
            }
        }
    }

    /** Step key-driven axes on the held-key timer, then run the spring-back return. */
    private static void tickChannels() {
        if (AeroworksKeys.isFreeCameraHeld()) return;
        long now = System.currentTimeMillis();
        int total = activeSocketCount();
        long repeatInterval = Config.consoleKeyRepeatDelayMs();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                if (!(ch instanceof ControlChannel.Axis axis) || !keyDriven(module, axis)) continue;
                String id = ch.id();
                var cfg = module.channelConfig(axis);
                var tune = cfg.tuning();
                ChannelTravel travel = cfg.travel();
                AxisState st = state(i, id);

                boolean keyHeld = st.positiveHeld || st.negativeHeld;
                int before = st.value;
                if (keyHeld) {
                    // The repeat rate scales with sensitivity times 4. Example: a 200 ms base,
                    // display scale 1 and sensitivity 100 give 200*100*1/400 = 50 ms per step.
                    long interval = scaledInterval(repeatInterval, travel.displayScale(),
                        (long) KEY_REPEAT_BASE_GAIN * tune.sensitivity());
                    long elapsed = now - st.lastStepMs;
                    if (elapsed >= interval) {
                        // Catch up on missed repeats (capped); lastStepMs keeps the sub-interval remainder.
                        int steps = (int) Math.min(elapsed / interval, 31L);
                        st.value = travel.clamp(tune.stepValue(st.value, st.positiveHeld ? 1 : -1, steps));
                        st.lastStepMs = now - (elapsed % interval);
                    }
                }

                trySpringStep(axis, cfg, st, keyHeld, now, repeatInterval);
                if (st.value != before) {
                    st.accum = 0;
                    send(i, id, st.value);
                }
            }
        }
    }

    /**
     * Spring an axis back toward 0. Applies only to axes that offer and enable spring-back, aren't latched,
     * have at least one key bound and aren't at 0. While a key is held, only a key pushing back toward zero
     * lets the spring run; with no key held, it waits for the spring delay after the last bound action.
     */
    private static void trySpringStep(ControlChannel.Axis axis, ModuleConfig.ChannelConfig cfg, AxisState st,
        boolean keyHeld, long now, long repeatInterval) {
        var tune = cfg.tuning();
        ChannelTravel travel = cfg.travel();
        long springInterval = scaledInterval(repeatInterval, travel.displayScale(), tune.springSpeed());
        boolean withSprings = axis.springBackOffered() && cfg.springBack()
            && !cfg.latch() && (!cfg.positiveKey().isEmpty() || !cfg.negativeKey().isEmpty());
        // Rewinding lastSpringMs one interval means that when springing becomes possible again,
        // the first step is due on that same tick instead of a full interval later.
        if (!withSprings || st.value == 0) { st.lastSpringMs = now - springInterval; return; }
        // Parsed as (value > 0) == !positiveHeld: true when a positive value meets a held negative
        // key, or a negative value meets a held positive key. When both keys are held,
        // positiveHeld wins and counts as the direction.
        boolean toward0 = keyHeld && st.value > 0 == !st.positiveHeld; // held opposite the axis = recentering
        boolean blocked = keyHeld ? !toward0 : now - lastBoundActionMs < tune.springDelayMs();
        if (blocked) {
            // Keep the tick clock current so exactly one step lands once unblocked.
            st.lastSpringMs = now - springInterval;
            return;
        }
        long elapsed = now - st.lastSpringMs;
        if (elapsed < springInterval) return;
        // Catch-up is capped at 15 steps, one MAX_STEP of travel. Example: a 50 ms interval with
        // 400 ms elapsed gives 8 steps, and lastSpringMs keeps the 0 ms remainder.
        int springSteps = (int) Math.min(elapsed / springInterval, MAX_STEP);
        for (int s = 0; s < springSteps; s++) {
            // Each step shrinks the magnitude and keeps the sign, so a positive value never
            // springs past zero to negative.
            st.value = Integer.signum(st.value) * tune.stepMagnitude(Math.abs(st.value), false);
        }
        st.lastSpringMs = now - (elapsed % springInterval);
    }

    // --- Per-key hold-repeat ------------------------------------------------------

    /** Only axes without an active analog source follow their keyboard binds, repeat and spring-back. */
    private static boolean keyDriven(MountedModule module, ControlChannel.Axis axis) {
        return !module.analogActiveFor(axis.id());
    }

    /** {@code interval * 100 * displayScale / div}, at least 1 ms. */
    private static long scaledInterval(long interval, int displayScale, long div) {
        // The 1 ms floor keeps callers from dividing elapsed time by zero. A div of 0, such as
        // zero sensitivity or spring speed, would throw ArithmeticException here.
        return Math.max(1L, interval * 100L * displayScale / div);
    }

    private static AxisState state(int socket, String channelId) {
        return axisStates.computeIfAbsent(key(socket, channelId), k -> {
            AxisState s = new AxisState();
            // A fresh state's spring clock starts now, so a new axis waits one full interval
            // before its first spring step.
            s.lastSpringMs = System.currentTimeMillis();
            // Seed from the module's current value so stepping continues from where the channel is.
            MountedModule module = activeModule(socket);
            // Seeding from the module means the first key step moves from the server-synced value,
            // not from 0.
            if (module != null && module.channel(channelId) != null) s.value = module.value(channelId);
            return s;
        });
    }

    /** Latching button: flip between 0 and 1. */
    private static void toggleLatch(int socket, String channelId) {
        AxisState s = state(socket, channelId);
        // Any nonzero value counts as on, so a seeded value of, say, 3 toggles to 0.
        s.value = s.value != 0 ? 0 : 1;
        send(socket, channelId, s.value);
    }

    /** One step on a key-driven axis (a key press or a scroll notch). */
    private static void applyAxisStep(int socket, String channelId, AxisState s, int direction,
        ModuleConfig.ChannelConfig cfg) {
        int next = cfg.travel().clamp(cfg.tuning().stepValue(s.value, direction, 1));
        // Clamping to the limit returns the current value, so nothing is sent once the axis is
        // already at that limit.
        if (next == s.value) return; // already at the limit - no spam
        s.value = next;
        s.accum = 0.0;
        send(socket, channelId, next);
    }

    /** Send one channel value to the server, addressed to the owning member console and its local socket. */
    private static void send(int socket, String channelId, int value) {
        MemberSlot slot = resolveSocket(socket);
        if (slot == null) return;
        // The byte casts keep only the low 8 bits, so a local socket index or channel value
        // outside -128..127 wraps; both rely on sockets per console and travel staying within that
        // range.
        PacketDistributor.sendToServer(new C2SConsoleChannel(activeGroup.get(slot.member), (byte) slot.localSocket, channelId, (byte) value));
    }

    private static void drain(KeyMapping key) {
        while (key.consumeClick()) { /* discard */ }
        key.setDown(false);
    }

    /** A scheduled release of a tap-only (scroll) button; see {@link #flushPulses}. */
    private record Pulse(int socket, String channelId) {}

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        if (isActive()) exit("");
    }

    // --- Crosshair ----------------------------------------------------------------

    /** Hide the crosshair while a console session is active. */
    @SubscribeEvent
    public static void onCrosshairRender(RenderGuiLayerEvent.Pre event) {
        if (VanillaGuiLayers.CROSSHAIR.equals(event.getName()) && isActive()) {
            event.setCanceled(true);
        }
    }

    // --- Group -> sequential-id resolution ----------------------------------------

    /** Total socket count across the active group. */
    public static int activeSocketCount() {
        int total = 0;
        for (int c : groupSocketCounts) total += c;
        return total;
    }

    /** The module in sequential socket {@code idx}, or null if out of range / unresolved. */
    public static @Nullable MountedModule activeModule(int idx) {
        MemberSlot m = resolveSocket(idx);
        if (m == null) return null;
        ConsoleBlockEntity be = consoleAt(m.member);
        return be == null ? null : be.module(m.localSocket);
    }

    /** A sequential socket index resolved to its group member and that member's local socket index. */
    private record MemberSlot(int member, int localSocket) {}

    /** Resolve a sequential socket index to its member + local socket, or null if out of range. */
    private static @Nullable MemberSlot resolveSocket(int idx) {
        int offset = 0;
        for (int m = 0; m < groupSocketCounts.length; m++) {
            int count = groupSocketCounts[m];
            // Zero-count members are skipped naturally. A negative idx fails the idx >= offset
            // check on the first member and returns null.
            if (idx < offset + count) return idx >= offset ? new MemberSlot(m, idx - offset) : null;
            offset += count;
        }
        return null;
    }

    /** The console BE for group member {@code m}, or null if unloaded / not a console. */
    private static @Nullable ConsoleBlockEntity consoleAt(int m) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || m < 0 || m >= activeGroup.size()) return null;
        return level.getBlockEntity(activeGroup.get(m)) instanceof ConsoleBlockEntity be ? be : null;
    }

    /** True if any module in the active group uses a mouse mode. */
    private static boolean activeAnyMouseMode() {
        int total = activeSocketCount();
        for (int i = 0; i < total; i++) {
            MountedModule module = activeModule(i);
            if (module != null && module.anyMouseMode()) return true;
        }
        return false;
    }
}
