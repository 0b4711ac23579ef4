// Stand-in for Minecraft's HolderLookup: Provider gives registry lookups and the codec context (the built-in registries).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {

        /** Ops that may resolve registry references; values here are plain ids, so the ops pass through. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
