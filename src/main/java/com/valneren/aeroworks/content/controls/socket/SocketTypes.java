/*
 * Keeps a registry of socket types keyed by resource id, with a reverse lookup from each type back
 * to its id. Registration is allowed only until freeze() is called, and each id may be used once;
 * lookups through idOf and all() keep working after freezing.
 */
package com.valneren.aeroworks.content.controls.socket;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SocketTypes {
    private static final Map<ResourceLocation, SocketType> BY_ID = new LinkedHashMap<>();
    /**
     * Keyed by object identity, so idOf finds only the exact instance that was passed to register.
     */
    private static final Map<SocketType, ResourceLocation> BY_TYPE = new IdentityHashMap<>();
    /**
     * Read-only live view of BY_ID, so it shows later registrations in registration order.
     */
    private static final Map<ResourceLocation, SocketType> VIEW = Collections.unmodifiableMap(BY_ID);
    private static volatile boolean frozen = false;

    private SocketTypes() {}

    /** Call from the mod constructor, before {@link #freeze()}. */
    public static synchronized SocketType register(ResourceLocation id, SocketType type) {
        if (frozen) {
            throw new IllegalStateException("Socket types are frozen, register from the mod constructor: " + id);
        }
        // On a duplicate id, putIfAbsent keeps the first type, and the throw happens before
        // BY_TYPE is touched.
        if (BY_ID.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("Duplicate socket type id: " + id);
        }
        BY_TYPE.put(type, id);
        return type;
    }

    public static SocketType register(ResourceLocation id, SocketType.Builder builder) {
        return register(id, builder.build());
    }

    /** After this, registering fails; lookups keep working. */
    public static synchronized void freeze() {
        frozen = true;
    }

    /**
     * Throws for any type that never went through register, such as one built from a Builder and
     * used directly.
     */
    public static ResourceLocation idOf(SocketType type) {
        ResourceLocation id = BY_TYPE.get(type);
        if (id == null) throw new IllegalStateException("Socket type is not registered");
        return id;
    }

    public static Map<ResourceLocation, SocketType> all() {
        return VIEW;
    }
}
