// Stand-in for Flywheel's VisualizationManager: says whether Flywheel draws block entities (off unless the harness sets it).
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.level.LevelAccessor;

public final class VisualizationManager {
    public static boolean supported = false;

    private VisualizationManager() {
    }

    /**
     * Ignores the level's side, unlike Flywheel, which returns false for a server-side level.
     */
    public static boolean supportsVisualization(LevelAccessor level) {
        return supported && level != null;
    }
}
