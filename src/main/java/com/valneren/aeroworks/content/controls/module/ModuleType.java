package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SubSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A definition for a type of plug-in module.
 */
public record ModuleType(List<SocketType> shanks, List<ControlChannel> channels, List<ModulePart> parts,
                         String summaryKey, boolean composedItemModel, boolean fixedOrientation) {
    public ModuleType(List<SocketType> shanks, List<ControlChannel> channels, List<ModulePart> parts,
                      String summaryKey, boolean composedItemModel, boolean fixedOrientation) {
        // Copies are taken before validation so the checks and the stored fields see the same
        // contents even if the caller later mutates its lists; List.copyOf also rejects null
        // elements.
        shanks = List.copyOf(shanks);
        channels = List.copyOf(channels);
        parts = List.copyOf(parts);
        if (shanks.isEmpty()) {
            throw new IllegalArgumentException("Module type must declare at least one shank");
        } else if (summaryKey == null || summaryKey.isEmpty()) {
            throw new IllegalArgumentException("Module type must declare a summary");
        }
        boolean hasSubSocket = false;
        for (ModulePart part : parts) {
            if (!part.subSockets().isEmpty()) {
                hasSubSocket = true;
                break;
            }
        }
        // A module needs something to connect: either channels of its own or sub-sockets that take
        // further modules.
        if (channels.isEmpty() && !hasSubSocket) {
            throw new IllegalArgumentException("Module type must declare at least one channel or sub-socket");
        }
        Set<String> ids = new HashSet<>();
        for (ControlChannel channel : channels) {
            if (channel.id().isEmpty()) {
                throw new IllegalArgumentException("Channel id must not be empty");
            } else if (channel.displayNameKey().isEmpty()) {
                throw new IllegalArgumentException("Channel display name must not be empty");
            } else if (channel.id().indexOf('/') >= 0) {
                // A '/' in an id would make the head address ambiguous, since it separates the
                // parts of the address.
                throw new IllegalArgumentException("Channel id must not contain '/', it is the head address separator: " + channel.id());
            } else if (!ids.add(channel.id())) {
                throw new IllegalArgumentException("Duplicate channel id: " + channel.id());
            }
        }
        // This runs after every channel id is collected, so a step may name a channel declared
        // later in the list. A null channel means the step drives no channel and is allowed.
        for (ModulePart part : parts) {
            for (ModulePart.Step step : part.steps()) {
                String channel = step.channel();
                if (channel != null && !ids.contains(channel)) {
                    throw new IllegalArgumentException("Part " + part.model() + " drives an unknown channel: " + channel);
                }
            }
        }
        // Sub-socket ids share one namespace across all parts of the module and must not
        // collide with channel ids.
        Set<String> subSockets = new HashSet<>();
        for (ModulePart part : parts) {
            for (SubSocket sub : part.subSockets()) {
                if (sub.id().isEmpty() || sub.id().indexOf('/') >= 0) {
                    throw new IllegalArgumentException("Sub-socket id must be non-empty and contain no '/'");
                } else if (ids.contains(sub.id())) {
                    throw new IllegalArgumentException("Sub-socket id collides with a channel id: " + sub.id());
                } else if (!subSockets.add(sub.id())) {
                    throw new IllegalArgumentException("Duplicate sub-socket id: " + sub.id());
                }
            }
        }
        this.shanks = shanks;
        this.channels = channels;
        this.parts = parts;
        this.summaryKey = summaryKey;
        this.composedItemModel = composedItemModel;
        this.fixedOrientation = fixedOrientation;
    }

    /**
     * The sub-sockets this module exposes, id to socket, declared in its parts.
     */
    public Map<String, SubSocket> subSockets() {
        Map<String, SubSocket> map = new LinkedHashMap<>();
        for (ModulePart part : parts) {
            for (SubSocket sub : part.subSockets()) {
                // The constructor rejects duplicate sub-socket ids, so no entry is overwritten,
                // and the LinkedHashMap keeps part order, then declaration order within each part.
                map.put(sub.id(), sub);
            }
        }
        // A new map is built on every call; callers that need it often should keep the result.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up a channel by its id, or null when no channel carries it.
     */
    public @Nullable ControlChannel channel(String id) {
        for (ControlChannel channel : channels) {
            if (channel.id().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * True when this module can be plugged into a socket of the given {@link SocketType}, namely
     * when any of its shanks fit the socket.
     */
    public boolean fits(SocketType socketType) {
        for (SocketType shank : shanks) {
            // A module with several shanks fits as soon as one of them is accepted; the other
            // shanks do not need to fit.
            if (socketType.accepts(shank)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this module's item form is assembled from partial models at render time rather
     * than a whole pre-rendered model: modules with sub-sockets, and any flagged with a
     * composed item model.
     */
    public boolean usesComposedItemRenderer() {
        // Sub-sockets force the composed renderer even without the flag.
        return !subSockets().isEmpty() || composedItemModel;
    }

    /**
     * Builder seeded with the shanks this module occupies.
     */
    public static Builder builder(SocketType... shanks) {
        return new Builder(List.of(shanks));
    }

    public static final class Builder {
        private final List<SocketType> shanks;
        private final List<ControlChannel> channels = new ArrayList<>();
        private final List<ModulePart> parts = new ArrayList<>();
        private @Nullable String summaryKey;
        private boolean composedItemModel;
        private boolean fixedOrientation;

        private Builder(List<SocketType> shanks) {
            // List.of in builder() rejects null shanks, and the constructor rejects an empty
            // array.
            this.shanks = shanks;
        }

        public Builder summary(String key) {
            summaryKey = key;
            return this;
        }

        /**
         * Declares one channel. Steps in the part list drive these channels by id through
         * {@code ModulePart.Step#channel}.
         */
        public Builder channel(ControlChannel channel) {
            channels.add(channel);
            return this;
        }

        /**
         * Declares an axis channel.
         */
        public Builder axis(ControlChannel.AxisBuilder axis) {
            return channel(axis.build());
        }

        public Builder part(ModulePart part) {
            parts.add(part);
            return this;
        }

        public Builder part(ModulePart.Builder part) {
            return part(part.build());
        }

        public Builder composedItemModel() {
            composedItemModel = true;
            return this;
        }

        public Builder fixedOrientation() {
            fixedOrientation = true;
            return this;
        }

        public ModuleType build() {
            // Validation happens only here, so a Builder can hold an invalid state until build()
            // is called.
            return new ModuleType(shanks, channels, parts, summaryKey, composedItemModel, fixedOrientation);
        }
    }
}
