// Stand-in for Create's SimpleRegistry: a plain key -> value map other code registers into.
package com.simibubi.create.api.registry;

import java.util.IdentityHashMap;
import java.util.Map;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new IdentityHashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K key, V value) {
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }
}
