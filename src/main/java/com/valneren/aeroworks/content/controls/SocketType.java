package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A socket size, identified by id through {@link SocketTypes}.
 *
 * <p>{@link #footprintPixels} is the square footprint modules of this size occupy on
 * the console (in 1/16 blocks).
 *
 * <p>Each size also knows which other sizes it {@linkplain #accepts accepts} besides
 * itself. {@link #adapter} is the ring an adapter draws at this size's mounts, and
 * {@link #internal()} marks a size that is internal to module models.
 */
public final class SocketType {

    /**
     * Decoding an unregistered id gives an error result; encoding an unregistered type throws from
     * idOf.
     */
    public static final Codec<SocketType> CODEC = ResourceLocation.CODEC.flatXmap(id -> {
        SocketType type = SocketTypes.get(id);
        return type == null
                ? DataResult.error(() -> "Unknown socket type: " + id)
                : DataResult.success(type);
    }, type -> DataResult.success(SocketTypes.idOf(type)));

    private final int footprintPixels;
    private final Set<SocketType> accepted;
    @Nullable private final ModulePart adapter;
    private final boolean internal;

    private SocketType(Builder builder) {
        this.footprintPixels = builder.footprintPixels;
        // The accepted set is copied, so later builder changes don't reach a built type.
        this.accepted = Set.copyOf(builder.accepted);
        this.adapter = builder.adapter;
        this.internal = builder.internal;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Square footprint modules of this size occupy, in 1/16 blocks. */
    public int footprintPixels() {
        return footprintPixels;
    }

    /** Half the footprint, in blocks. */
    public float halfExtent() {
        // Example: a footprint of 8 pixels gives 8 / 2 / 16 = 0.25 blocks.
        return footprintPixels / 2f / 16f;
    }

    /** The ring an adapter of this size draws, or null if it has none. */
    @Nullable
    public ModulePart adapter() {
        return adapter;
    }

    /** Whether a module with a shank of {@code shank} can be slotted here. */
    public boolean accepts(SocketType shank) {
        // A size always accepts itself by identity, even if it was never added to accepted.
        return shank == this || accepted.contains(shank);
    }

    /** Whether this size is internal to module models. */
    public boolean internal() {
        return internal;
    }

    public static final class Builder {
        /**
         * The footprint defaults to 16 pixels, one full block.
         */
        private int footprintPixels = 16;
        private final Set<SocketType> accepted = new HashSet<>();
        @Nullable private ModulePart adapter;
        private boolean internal;

        private Builder() {
        }

        /** Marks the size as internal. */
        public Builder internal() {
            this.internal = true;
            return this;
        }

        public Builder footprint(int pixels) {
            this.footprintPixels = pixels;
            return this;
        }

        /** Lets modules with a shank of {@code shank} slot in here. */
        public Builder accepts(SocketType shank) {
            // A duplicate accepts call is harmless because accepted is a set.
            this.accepted.add(shank);
            return this;
        }

        /** The ring part an adapter at this size's mounts draws. */
        public Builder adapter(ModulePart adapter) {
            this.adapter = adapter;
            return this;
        }

        public SocketType build() {
            return new SocketType(this);
        }
    }
}
