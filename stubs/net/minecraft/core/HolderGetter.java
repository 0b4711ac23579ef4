// Stand-in for Minecraft's HolderGetter: looks up registered values by key (a Registry is one).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderGetter<T> {
    Optional<Holder<T>> get(ResourceKey<T> key);
}
