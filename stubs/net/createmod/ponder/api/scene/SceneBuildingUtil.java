// Stand-in for Ponder's SceneBuildingUtil: helpers for positions, selections and vectors in a scene's grid.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final PositionUtil grid = new PositionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() {
        return select;
    }

    public PositionUtil grid() {
        return grid;
    }

    public VectorUtil vector() {
        return vector;
    }

    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class SelectionUtil {
        public Selection position(BlockPos pos) {
            return Selection.of(List.of(pos));
        }

        public Selection position(int x, int y, int z) {
            return position(new BlockPos(x, y, z));
        }

        /** Every position in the box between the two corners, both included. */
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            List<BlockPos> all = new ArrayList<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                        all.add(new BlockPos(x, y, z));
            return Selection.of(all);
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(BlockPos pos) {
            return new Vec3(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5);
        }

        /** The centre of the block's top face. */
        public Vec3 topOf(BlockPos pos) {
            return new Vec3(pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5);
        }

        public Vec3 topOf(int x, int y, int z) {
            return topOf(new BlockPos(x, y, z));
        }

        /** The centre of the block's face on side {@code face}. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            double x = pos.getX() + .5, y = pos.getY() + .5, z = pos.getZ() + .5;
            switch (face) {
                case UP -> y += .5;
                case DOWN -> y -= .5;
                case EAST -> x += .5;
                case WEST -> x -= .5;
                case SOUTH -> z += .5;
                case NORTH -> z -= .5;
            }
            return new Vec3(x, y, z);
        }
    }
}
