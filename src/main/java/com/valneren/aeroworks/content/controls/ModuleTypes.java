package com.valneren.aeroworks.content.controls;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Global module type registry.
 *
 * <p>Types are registered during mod construction and the registry is then
 * {@linkplain #freeze() frozen}. Registering after the freeze is a bug in the
 * registering mod, so it throws rather than silently diverging the
 * id ↔ type mapping.
 */
public final class ModuleTypes {

    /**
     * Insertion order is kept so all() lists types in registration order.
     */
    private static final Map<ResourceLocation, ModuleType> BY_ID = new LinkedHashMap<>();
    /**
     * Identity keys tie a lookup to the exact registered instance; an equal but separately built
     * record is not found.
     */
    private static final Map<ModuleType, ResourceLocation> BY_TYPE = new IdentityHashMap<>();
    /**
     * A live read-only view of BY_ID, handed out without copying.
     */
    private static final Map<ResourceLocation, ModuleType> VIEW = Collections.unmodifiableMap(BY_ID);
    private static volatile boolean frozen;

    private ModuleTypes() {
    }

    /**
     * Registers a module type under an id.
     *
     * @return the registered type
     * @throws IllegalStateException if the registry is frozen or the id is taken
     */
    public static synchronized ModuleType register(ResourceLocation id, ModuleType type) {
        if (frozen)
            throw new IllegalStateException("Module types are frozen, register from the mod constructor: " + id);
        // PutIfAbsent leaves the first registration in place when the id is taken.
        if (BY_ID.putIfAbsent(id, type) != null)
            throw new IllegalStateException("Duplicate module type id: " + id);
        // Only reached for a new id, so the two maps stay in step.
        BY_TYPE.put(type, id);
        return type;
    }

    /** Builds and registers in one step. */
    public static ModuleType register(ResourceLocation id, ModuleType.Builder builder) {
        return register(id, builder.build());
    }

    /**
     * Freezes the registry. Idempotent. Registration after this point throws.
     */
    public static synchronized void freeze() {
        frozen = true;
    }

    @Nullable
    public static ModuleType get(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /**
     * The id a type is registered under.
     *
     * @throws IllegalStateException if the type was never registered
     */
    public static ResourceLocation idOf(ModuleType type) {
        // Unsynchronized reads; relies on all registration finishing before lookups run.
        ResourceLocation id = BY_TYPE.get(type);
        if (id == null)
            throw new IllegalStateException("Module type is not registered");
        return id;
    }

    public static Map<ResourceLocation, ModuleType> all() {
        return VIEW;
    }
}
