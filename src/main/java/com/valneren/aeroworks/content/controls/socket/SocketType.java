package com.valneren.aeroworks.content.controls.socket;

import com.valneren.aeroworks.content.controls.module.ModulePart;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** What kind of part a socket accepts plus its footprint — independent of orientation. */
public final class SocketType {
    private final int footprintPixels;
    private final Set<SocketType> accepted;
    @Nullable private final ModulePart adapter;
    private final boolean internal;
    @Nullable private final SocketType displayAs;

    private SocketType(Builder builder) {
        this.footprintPixels = builder.footprintPixels;
        // Copied so later changes to the builder don't reach a built type.
        this.accepted = Set.copyOf(builder.accepted);
        this.adapter = builder.adapter;
        this.internal = builder.internal;
        this.displayAs = builder.displayAs;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Footprint in 1/16th-block pixels (16 = one full face). */
    public int footprintPixels() {
        return footprintPixels;
    }

    /** Half the footprint in blocks. */
    public float halfExtent() {
        // For example, a 4-pixel footprint gives 4 / 2 / 16 = 0.125 blocks.
        return footprintPixels / 2f / 16f;
    }

    /** The adapter part for this socket type, if any. */
    @Nullable public ModulePart adapter() {
        return adapter;
    }

    /** Whether a module of the given type plugs here (reflexive). */
    public boolean accepts(SocketType shank) {
        // Every type accepts itself, even though it is never added to its own accepted set.
        return shank == this || accepted.contains(shank);
    }

    /** Whether this is an internal-subsystem mount. */
    public boolean internal() {
        return internal;
    }

    /** The type this one displays as, or itself when it has no alias. */
    public SocketType displayed() {
        // Aliases are one level deep, since displayAs refuses a base that has its own alias.
        return displayAs == null ? this : displayAs;
    }

    public static final class Builder {
        /**
         * Defaults to a full 16-pixel face.
         */
        private int footprintPixels = 16;
        private final Set<SocketType> accepted = new HashSet<>();
        @Nullable
        private ModulePart adapter;
        private boolean internal;
        @Nullable private SocketType displayAs;

        private Builder() {}

        public Builder internal() {
            this.internal = true;
            return this;
        }

        public Builder footprint(int pixels) {
            this.footprintPixels = pixels;
            return this;
        }

        public Builder accepts(SocketType shank) {
            accepted.add(shank);
            return this;
        }

        public Builder adapter(ModulePart adapter) {
            this.adapter = adapter;
            return this;
        }

        /** Makes the type display as the given base; the base must not itself have an alias. */
        public Builder displayAs(SocketType base) {
            if (base.displayAs != null) throw new IllegalArgumentException("The display base must not carry its own alias.");
            this.displayAs = base;
            return this;
        }

        public SocketType build() {
            return new SocketType(this);
        }
    }
}
