// Stand-in for Simulated's LinkedTypewriterEntries: which keys a linked typewriter has bound.
package dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LinkedTypewriterEntries {
    /** One bound key. */
    public record Entry(int key) {}

    private final Map<Integer, Entry> entries = new HashMap<>();

    @Nullable
    public Entry getEntry(int key) {
        return entries.get(key);
    }

    public void bind(int key) {
        entries.put(key, new Entry(key));
    }

    /** The bound keys, for saving and syncing. */
    public int[] keys() {
        return entries.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    /** Replaces the bound keys with these. */
    public void setKeys(int[] keys) {
        entries.clear();
        for (int key : keys) bind(key);
    }
}
