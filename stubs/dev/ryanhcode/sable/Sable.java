// Stand-in for Sable's Sable: its HELPER answers sub-level questions; with no sub-levels here, as for plain world positions.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** The sub-level holding the block entity; none exist in the stand-in. */
        @Nullable
        public SubLevel getContaining(BlockEntity blockEntity) {
            return null;
        }

        /** The client sub-level holding the block entity; none exist in the stand-in. */
        @Nullable
        public ClientSubLevel getContainingClient(BlockEntity blockEntity) {
            return null;
        }

        /** Squared distance from a world point to (x, y, z); with no sub-levels the point stays where it is. */
        public double distanceSquaredWithSubLevels(Level level, Vec3 from, double x, double y, double z) {
            double dx = from.x - x, dy = from.y - y, dz = from.z - z;
            return dx * dx + dy * dy + dz * dz;
        }
    }
}
