// Stand-in for Drive By Wire's ControllerSignalStore: holds each source's signal strength per level, position and channel name.
package edn.stratodonut.drivebywire.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ControllerSignalStore {
    private static final Map<Level, Map<BlockPos, Map<String, Integer>>> SIGNALS = new WeakHashMap<>();

    private ControllerSignalStore() {
    }

    public static synchronized void setSignal(Level level, BlockPos pos, String channel, int strength) {
        SIGNALS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(pos.immutable(), p -> new HashMap<>())
                .put(channel, strength);
    }

    /** Forgets every channel of the source at pos. */
    public static synchronized void clear(Level level, BlockPos pos) {
        Map<BlockPos, Map<String, Integer>> byPos = SIGNALS.get(level);
        if (byPos != null) byPos.remove(pos);
    }

    /** A copy of every channel's strength held for the source at pos. */
    public static synchronized Map<String, Integer> getSignals(Level level, BlockPos pos) {
        Map<BlockPos, Map<String, Integer>> byPos = SIGNALS.get(level);
        Map<String, Integer> channels = byPos == null ? null : byPos.get(pos);
        return channels == null ? Map.of() : Map.copyOf(channels);
    }
}
