package com.valneren.aeroworks.content.controls.module;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of module types, keyed by {@link ResourceLocation} ids.
 *
 * <p>Mods register their types from the mod constructor. {@link #freeze} closes the registry,
 * after which further registrations are rejected.
 */
public final class ModuleTypes {
    private static final Map<ResourceLocation, ModuleType> BY_ID = new LinkedHashMap<>();
    /**
     * Identity index for the reverse lookup, kept separate so a type equal to another in every
     * record field still round-trips to its own id.
     */
    private static final Map<ModuleType, ResourceLocation> BY_TYPE = new IdentityHashMap<>();
    private static final Map<ResourceLocation, ModuleType> VIEW = Collections.unmodifiableMap(BY_ID);

    /**
     * The flag is volatile so unsynchronized readers see a freeze; writes happen under the class
     * lock.
     */
    private static volatile boolean frozen;

    private ModuleTypes() {
    }

    /**
     * Registers a type under {@code id}, which must be unique within this registry. Returns
     * the type so a registration can be assigned to a constant.
     *
     * @throws IllegalStateException if the registry is frozen or the id is already taken
     */
    public static synchronized ModuleType register(ResourceLocation id, ModuleType type) {
        if (frozen) {
            throw new IllegalStateException("Module types are frozen, register from the mod constructor: " + id);
        } else if (BY_ID.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("Duplicate module type id: " + id);
        }
        // A type object registered under two ids keeps only the later id in this index, so idOf
        // reports the last registration.
        BY_TYPE.put(type, id);
        return type;
    }

    public static ModuleType register(ResourceLocation id, ModuleType.Builder builder) {
        return register(id, builder.build());
    }

    /**
     * Freezes the registry. Call once registration is complete. Idempotent.
     */
    public static synchronized void freeze() {
        frozen = true;
    }

    /**
     * Resolves an id to its type, or null when no type is registered under it.
     */
    public static @Nullable ModuleType get(ResourceLocation id) {
        // The lookup is unsynchronized, so it is only reliable once registration has stopped,
        // which freeze enforces.
        return BY_ID.get(id);
    }

    /**
     * The id the given type was registered under.
     *
     * @throws IllegalStateException for a type that was never registered
     */
    public static ResourceLocation idOf(ModuleType type) {
        // The lookup is by identity, so an equal but separately built type is not found and
        // throws.
        ResourceLocation id = BY_TYPE.get(type);
        if (id == null) {
            throw new IllegalStateException("Module type is not registered");
        }
        return id;
    }

    /**
     * An unmodifiable view of all registered types, keyed by id.
     */
    public static Map<ResourceLocation, ModuleType> all() {
        return VIEW;
    }

    /**
     * The registered ids under the given namespace, in registration order.
     */
    public static List<ResourceLocation> idsIn(String namespace) {
        // The stream reads the live map, so the order follows BY_ID insertion order; calling this
        // during registration from another thread is unsynchronized.
        return VIEW.keySet().stream()
            .filter(id -> id.getNamespace().equals(namespace))
            .toList();
    }
}
