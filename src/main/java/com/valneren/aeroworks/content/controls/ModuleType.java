package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A module <em>recipe</em> - the static description of what a module is.
 *
 * <p>A module type declares: the shanks its item occupies, the inputs it declares
 * ({@link #channels}), the placed parts that move with those inputs
 * ({@link #parts}), and the sub-sockets where child modules attach ({@link
 * SubSocket}). It carries no machine logic.
 *
 * <p>Types are immutable data, registered under a {@link ResourceLocation} in
 * {@link ModuleTypes}. A mounted instance stores only its type id plus a
 * {@link ModuleConfig}.
 *
 * <p>Channel ids are unique within a module type, and sub-socket ids may not
 * collide with them - validation rejects both.
 *
 * @param shanks       the shank sizes one module occupies (see {@link SocketType})
 * @param channels     the inputs this module declares
 * @param parts        the placed parts driven by channel steps
 * @param summaryKey   translation key of the module's one-line summary. A
 *                     missing summary fails here, at construction
 * @param composedItemModel whether the item is drawn as a composite even without
 *                     declared sub-sockets
 */
public record ModuleType(List<SocketType> shanks, List<ControlChannel> channels, List<ModulePart> parts,
        String summaryKey, boolean composedItemModel) {

    public static final Codec<ModuleType> CODEC = RecordCodecBuilder.create(i -> i.group(
            SocketType.CODEC.listOf().fieldOf("shanks").forGetter(ModuleType::shanks),
            ControlChannel.CODEC.listOf().fieldOf("channels").forGetter(ModuleType::channels),
            ModulePart.CODEC.listOf().optionalFieldOf("parts", List.of()).forGetter(ModuleType::parts),
            Codec.STRING.fieldOf("summary").forGetter(ModuleType::summaryKey),
            Codec.BOOL.optionalFieldOf("composed_item_model", false).forGetter(ModuleType::composedItemModel))
            .apply(i, ModuleType::new));

    // An invalid module type is a registration bug: fail here, loudly.
    public ModuleType(List<SocketType> shanks, List<ControlChannel> channels, List<ModulePart> parts,
            String summaryKey, boolean composedItemModel) {
        // The copies make the record immutable and detach it from the builder's mutable lists; the
        // checks below run on the copies.
        shanks = List.copyOf(shanks);
        channels = List.copyOf(channels);
        parts = List.copyOf(parts);
        // A shankless module occupies no socket and could never be mounted.
        if (shanks.isEmpty())
            throw new IllegalArgumentException("Module type must declare at least one shank");
        // The builder leaves the summary key null until summary() is called, so a builder that
        // never set it fails here.
        if (summaryKey == null || summaryKey.isEmpty())
            throw new IllegalArgumentException("Module type must declare a summary");
        // Every module must either declare a channel or expose a sub-socket;
        // a sub-socket counts on its own.
        boolean hasSubSocket = parts.stream().anyMatch(p -> !p.subSockets().isEmpty());
        // Sub-sockets are found through parts, so a module with no channels needs at least one
        // part that declares a sub-socket.
        if (channels.isEmpty() && !hasSubSocket)
            throw new IllegalArgumentException("Module type must declare at least one channel or sub-socket");
        Set<String> ids = new HashSet<>();
        for (ControlChannel channel : channels) {
            if (channel.id().isEmpty())
                throw new IllegalArgumentException("Channel id must not be empty");
            if (channel.displayNameKey().isEmpty())
                throw new IllegalArgumentException("Channel display name must not be empty");
            // A '/' would make a channel id look like a sub-socket path once a head's channels are
            // prefixed, e.g. "grip/trigger".
            if (channel.id().indexOf('/') >= 0)
                throw new IllegalArgumentException(
                        "Channel id must not contain '/', it is the head address separator: " + channel.id());
            // Add returns false on a repeat, so the set both collects ids and rejects duplicates
            // in one pass.
            if (!ids.add(channel.id()))
                throw new IllegalArgumentException("Duplicate channel id: " + channel.id());
        }
        for (ModulePart part : parts) {
            for (ModulePart.Step step : part.steps()) {
                String channel = step.channel();
                // A step with a null channel drives nothing and is allowed; any named channel must
                // be one declared above.
                if (channel != null && !ids.contains(channel))
                    throw new IllegalArgumentException(
                            "Part " + part.model() + " drives an unknown channel: " + channel);
            }
        }
        // Sub-socket ids share the id space with channels: the same id is the
        // prefix of the head's channel addresses.
        Set<String> subSocketIds = new HashSet<>();
        for (ModulePart part : parts) {
            for (SubSocket sub : part.subSockets()) {
                // Sub-socket ids become path segments split on '/', so an empty or slashed id
                // could not be resolved back.
                if (sub.id().isEmpty() || sub.id().indexOf('/') >= 0)
                    throw new IllegalArgumentException("Sub-socket id must be non-empty and contain no '/'");
                // The channel ids set is complete by now, so this check must stay after the
                // channel loop.
                if (ids.contains(sub.id()))
                    throw new IllegalArgumentException("Sub-socket id collides with a channel id: " + sub.id());
                if (!subSocketIds.add(sub.id()))
                    throw new IllegalArgumentException("Duplicate sub-socket id: " + sub.id());
            }
        }
        this.shanks = shanks;
        this.channels = channels;
        this.parts = parts;
        this.summaryKey = summaryKey;
        this.composedItemModel = composedItemModel;
    }

    /**
     * The sub-sockets this module declares, by id. Channels hosted under a
     * sub-socket are addressed from here out as "&lt;subSocketId&gt;/&lt;channelId&gt;".
     */
    public Map<String, SubSocket> subSockets() {
        // A LinkedHashMap keeps declaration order across parts, which fixes the order of head
        // channels in assembled lists.
        Map<String, SubSocket> map = new LinkedHashMap<>();
        for (ModulePart part : parts)
            for (SubSocket sub : part.subSockets())
                map.put(sub.id(), sub);
        return Collections.unmodifiableMap(map);
    }

    @Nullable
    public ControlChannel channel(String id) {
        // A linear scan over own channels only; ids under a sub-socket path are never found here.
        for (ControlChannel channel : channels)
            if (channel.id().equals(id)) return channel;
        return null;
    }

    /**
     * Whether a socket of type {@code socketType} accepts any of this module's shanks.
     */
    public boolean fits(SocketType socketType) {
        for (SocketType shank : shanks)
            if (socketType.accepts(shank)) return true;
        return false;
    }

    /**
     * Whether this module is drawn as a composite item: either it has
     * sub-sockets or it asked for a composed item model explicitly.
     */
    public boolean usesComposedItemRenderer() {
        // Rebuilds the sub-socket map on every call.
        return !subSockets().isEmpty() || composedItemModel;
    }

    /**
     * The varargs array is copied by List.of, which also rejects null shanks.
     */
    public static Builder builder(SocketType... shanks) { return new Builder(List.of(shanks)); }

    public static final class Builder {
        private final List<SocketType> shanks;
        private final List<ControlChannel> channels = new ArrayList<>();
        private final List<ModulePart> parts = new ArrayList<>();
        @Nullable private String summaryKey;
        private boolean composedItemModel;

        private Builder(List<SocketType> shanks) {
            this.shanks = shanks;
        }

        /** Sets the translation key of this module's one-line summary. */
        public Builder summary(String translationKey) {
            this.summaryKey = translationKey;
            return this;
        }

        public Builder channel(ControlChannel channel) {
            channels.add(channel);
            return this;
        }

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

        /** Composes the item renderer for this module even without sub-sockets. */
        public Builder composedItemModel() {
            composedItemModel = true;
            return this;
        }

        public ModuleType build() {
            // All validation happens in the record constructor, so an invalid builder throws here,
            // not while being filled.
            return new ModuleType(shanks, channels, parts, summaryKey, composedItemModel);
        }
    }
}
