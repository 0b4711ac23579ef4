// Stand-in for Minecraft's TagKey: a named tag of one registry; the stand-in keeps each tag's members here (whoever tags an object calls add).
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Puts a value into this tag. */
    public void add(T value) {
        MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(value);
    }

    public boolean contains(T value) {
        Set<Object> members = MEMBERS.get(this);
        return members != null && members.contains(value);
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
