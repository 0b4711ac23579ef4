package com.valneren.aeroworks.compat.drivebywire;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.channel.ControlTransmitter;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.joystick.JoystickBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.ObjIntConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Enumerates and resolves the wire channels a console offers to Drive By Wire.
 *
 * <p>Channel grammar:
 * <pre>{@code  legacy = "<translation key>" (JoystickBlockEntity); console = "<socket>/<channelId>[+|-]"}</pre>
 * The {@code +}/{@code -} suffix picks a sign band of an axis; no suffix is a button.
 */
public final class ConsoleWireChannels {

    /** One parsed console channel. */
    public record WireChannel(int socket, String channelId, int sign) {}

    /** A legacy joystick channel: fixed key, channel id, sign. */
    private record LegacyChannel(String name, String channelId, int sign) {}

    /** The fixed channels a joystick exposes for its socket-0 module. */
    private static final List<LegacyChannel> LEGACY_CHANNELS = List.of(
        new LegacyChannel("aeroworks.wire.channel.forward", "y", 1),
        new LegacyChannel("aeroworks.wire.channel.back", "y", -1),
        new LegacyChannel("aeroworks.wire.channel.left", "x", -1),
        new LegacyChannel("aeroworks.wire.channel.right", "x", 1),
        new LegacyChannel("aeroworks.wire.channel.button", "grip/press", 0)
    );

    private ConsoleWireChannels() {}

    private static String channelFor(int socket, String channelId, int sign) {
        // Worked example: socket 2, id "stick/x", sign -1 gives "2/stick/x-". A sign of 0 gives no
        // suffix, which marks a button.
        return socket + "/" + channelId + (sign > 0 ? "+" : sign < 0 ? "-" : "");
    }

    /**
     * Passes every channel a console currently offers to {@code sink}, together with its current
     * strength. A joystick offers only the {@link #LEGACY_CHANNELS} present on its socket-0 module.
     */
    public static void forEachStrength(ConsoleBlockEntity console, ObjIntConsumer<String> sink) {
        // Joysticks report only the fixed legacy names from socket 0, so the per-socket loop below
        // never runs for them.
        if (isLegacyPedestal(console)) {
            MountedModule module = console.module(0);
            if (module == null) return;
            for (LegacyChannel legacy : LEGACY_CHANNELS) {
                ControlChannel channel = module.channel(legacy.channelId());
                if (channel == null) continue;
                // Each legacy entry reads one sign band of its channel. "forward" and "back" share
                // "y" and differ only by sign.
                sink.accept(legacy.name(), strengthOf(module, channel, legacy.sign()));
            }
            return;
        }
        for (int socket = 0; socket < console.socketCount(); socket++) {
            MountedModule module = console.module(socket);
            if (module == null) continue;
            for (ControlChannel channel : module.channels()) {
                switch (channel.kind()) {
                    // An axis yields two channels, "+" before "-", so one axis feeds two separate
                    // wires.
                    case AXIS -> {
                        sink.accept(channelFor(socket, channel.id(), 1), strengthOf(module, channel, 1));
                        sink.accept(channelFor(socket, channel.id(), -1), strengthOf(module, channel, -1));
                    }
                    case BUTTON -> sink.accept(channelFor(socket, channel.id(), 0), strengthOf(module, channel, 0));
                }
            }
        }
    }

    /** Every channel a console offers, in socket order. */
    public static List<String> channelsFor(ConsoleBlockEntity console) {
        List<String> channels = new ArrayList<>();
        // The strengths are computed and dropped, because only the names are needed. That costs
        // one strength lookup per channel.
        forEachStrength(console, (channel, ignored) -> channels.add(channel));
        return channels;
    }

    /** The channels on {@code socket} whose channel id has the given head path. */
    public static List<String> channelsFor(ConsoleBlockEntity console, int socket, @Nullable String headPath) {
        List<String> channels = new ArrayList<>();
        forEachStrength(console, (channel, ignored) -> {
            // Parsing the emitted name again keeps this filter consistent with the grammar, legacy
            // names included. Legacy names parse to socket 0.
            WireChannel wire = parse(console, channel);
            // A null head path only matches ids that contain no "/".
            if (wire != null && wire.socket() == socket && Objects.equals(headPath(wire.channelId()), headPath)) {
                channels.add(channel);
            }
        });
        return channels;
    }

    /** The part of {@code channelId} before its last {@code /}, or null when it has none. */
    @Nullable
    public static String headPath(String channelId) {
        // The last slash is used, so "a/b/c" has head "a/b".
        int slash = channelId.lastIndexOf('/');
        return slash < 0 ? null : channelId.substring(0, slash);
    }

    /** The channel after {@code current} (or the first, if {@code current} is not offered),
     *  cycling in {@link #channelsFor} order; {@code forward} false steps backward. Null only
     *  when the console offers no channels at all. */
    @Nullable
    public static String nextChannel(ConsoleBlockEntity console, String current, boolean forward) {
        return nextIn(channelsFor(console), current, forward);
    }

    /** {@link #nextChannel(ConsoleBlockEntity, String, boolean)} among the channels of one head path on one socket. */
    @Nullable
    public static String nextChannel(ConsoleBlockEntity console, int socket, @Nullable String headPath, String current,
                                     boolean forward) {
        return nextIn(channelsFor(console, socket, headPath), current, forward);
    }

    @Nullable
    private static String nextIn(List<String> all, String current, boolean forward) {
        if (all.isEmpty()) return null;
        int index = all.indexOf(current);
        // A current channel that is no longer offered restarts at the first entry instead of
        // failing.
        if (index == -1) return all.getFirst();
        // floorMod wraps backward from index 0 to the last entry. With size 3 and index 0, the
        // result is 2.
        return all.get(Math.floorMod(index + (forward ? 1 : -1), all.size()));
    }

    /** Parses a channel string back into its parts, or null when it does not parse. */
    @Nullable
    public static WireChannel parse(ConsoleBlockEntity console, String channel) {
        // A legacy name is tried first. If it does not match, parsing still falls through to the
        // socket grammar.
        if (isLegacyPedestal(console)) {
            for (LegacyChannel legacy : LEGACY_CHANNELS) {
                if (legacy.name().equals(channel)) return new WireChannel(0, legacy.channelId(), legacy.sign());
            }
        }
        // Only the first slash splits off the socket, because channel ids may themselves contain
        // "/".
        int slash = channel.indexOf('/');
        // A leading slash has no socket digits and is rejected.
        if (slash <= 0) return null;
        int socket;
        try {
            socket = Integer.parseInt(channel.substring(0, slash));
        } catch (NumberFormatException ignored) {
            return null;
        }
        String id = channel.substring(slash + 1);
        int sign = 0;
        // Only one trailing sign character is stripped. "0/x+-" parses to id "x+" with sign -1.
        if (id.endsWith("+")) {
            sign = 1;
            id = id.substring(0, id.length() - 1);
        } else if (id.endsWith("-")) {
            sign = -1;
            id = id.substring(0, id.length() - 1);
        }
        // A bare "0/+" leaves an empty id and is rejected.
        return id.isEmpty() ? null : new WireChannel(socket, id, sign);
    }

    /** A display label for a channel, falling back to the raw channel string. */
    public static Component label(ConsoleBlockEntity console, String channel) {
        Component resolved = labelOrNull(console, channel);
        return resolved == null ? Component.literal(channel) : resolved;
    }

    /**
     * The display label of a channel, or null when it does not resolve to a mounted module's
     * channel. Console channels read {@code "<owning module>: <channel> [sign]"}.
     */
    @Nullable
    public static Component labelOrNull(ConsoleBlockEntity console, String channel) {
        if (isLegacyPedestal(console)) {
            for (LegacyChannel legacy : LEGACY_CHANNELS) {
                if (legacy.name().equals(channel)) {
                    // Without a translation, the fallback is the last dotted segment of the key.
                    // For example, "...channel.forward" falls back to "forward".
                    return Component.translatableWithFallback(legacy.name(), legacy.name().substring(legacy.name().lastIndexOf('.') + 1));
                }
            }
        }
        WireChannel wire = parse(console, channel);
        MountedModule module = wire == null ? null : console.module(wire.socket());
        ControlChannel definition = module == null ? null : module.channel(wire.channelId());
        if (definition == null) return null;
        String base = definition.displayNameKey();
        MutableComponent name = Component.translatableWithFallback(base, wire.channelId());
        if (wire.sign() != 0) {
            // The suffix key follows the raw sign, not the wire sign, so a flipped vertical axis
            // gets the matching positive or negative label.
            int raw = rawSign(definition, wire.sign());
            name.append(" ").append(Component.translatableWithFallback(
                base + (raw > 0 ? ".positive" : ".negative"), wire.sign() > 0 ? "+" : "-"));
        }
        // The label names the node that owns the channel's head path, falling back to the socket's
        // module when there is no such node.
        MountedModule owner = java.util.Objects.requireNonNullElse(module.nodeAt(headPath(wire.channelId())), module);
        return owner.toStack().getHoverName().copy().append(": ").append(name);
    }

    /** Flips {@code wireSign} for axes whose HUD bar is not horizontal; everything else passes through. */
    private static int rawSign(ControlChannel channel, int wireSign) {
        // Wire "+" on a vertical axis maps to raw -1. This lets "forward" (y, +1) read the raw
        // negative band.
        return channel instanceof ControlChannel.Axis axis && !axis.horizontalHud() ? -wireSign : wireSign;
    }

    /** The strength of {@code channel} on {@code module} for the given wire sign. */
    private static int strengthOf(MountedModule module, ControlChannel channel, int wireSign) {
        return ControlTransmitter.strengthFor(module, channel.id(), rawSign(channel, wireSign));
    }

    /** Joysticks use the socket-less legacy channel names. */
    private static boolean isLegacyPedestal(ConsoleBlockEntity console) {
        return console instanceof JoystickBlockEntity;
    }
}
