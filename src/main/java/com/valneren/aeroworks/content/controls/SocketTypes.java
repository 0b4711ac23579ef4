package com.valneren.aeroworks.content.controls;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of socket sizes. Keeps the id to type mapping in both directions and
 * lets you add sizes through {@link #register}. Registration must happen at mod
 * construction, before the registry is frozen.
 *
 * <p>Look sizes up by id via {@link #get}.
 */
public final class SocketTypes {

    /**
     * Insertion order is kept, so all() lists types in the order they were registered.
     */
    private static final Map<ResourceLocation, SocketType> BY_ID = new LinkedHashMap<>();
    /**
     * Lookup by identity, since SocketType does not override equals.
     */
    private static final Map<SocketType, ResourceLocation> BY_TYPE = new IdentityHashMap<>();
    private static final Map<ResourceLocation, SocketType> VIEW = Collections.unmodifiableMap(BY_ID);
    /**
     * Volatile makes the freeze visible to readers outside the synchronized methods.
     */
    private static volatile boolean frozen;

    private SocketTypes() {
    }

    /**
     * Register a size under {@code id}.
     *
     * <p>
     * Must be called from the mod constructor (while not frozen).
     *
     * @throws IllegalStateException if the id is already taken or registration is frozen.
     */
    public static synchronized SocketType register(ResourceLocation id, SocketType type) {
        if (frozen)
            throw new IllegalStateException("Socket types are frozen, register from the mod constructor: " + id);
        // putIfAbsent leaves the first type in place when an id repeats, and BY_TYPE is not
        // touched on that path.
        if (BY_ID.putIfAbsent(id, type) != null)
            throw new IllegalStateException("Duplicate socket type id: " + id);
        // Registering the same instance under two ids makes idOf return the later id.
        BY_TYPE.put(type, id);
        return type;
    }

    /** Convenience overload for an unbuilt {@link SocketType.Builder}. */
    public static SocketType register(ResourceLocation id, SocketType.Builder builder) {
        return register(id, builder.build());
    }

    /** Freezes registration, one way only. */
    public static synchronized void freeze() {
        frozen = true;
    }

    @Nullable
    public static SocketType get(ResourceLocation id) {
        // Unsynchronized, so this relies on registration having finished before lookups start.
        return BY_ID.get(id);
    }

    public static ResourceLocation idOf(SocketType type) {
        ResourceLocation id = BY_TYPE.get(type);
        // Throws for a type built but never registered, and a codec that encodes it fails this
        // way.
        if (id == null)
            throw new IllegalStateException("Socket type is not registered");
        return id;
    }

    /** Read-only view of every registered type. */
    public static Map<ResourceLocation, SocketType> all() {
        return VIEW;
    }
}
