// Stand-in for Catnip's VoxelShaper: a shape rotated about the block's vertical axis for each horizontal facing.
package net.createmod.catnip.math;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /** {@code shape} is given as it stands when facing {@code facing}; the others are its quarter turns. */
    public static VoxelShaper forHorizontal(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        int from = quarterTurns(facing);
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            VoxelShape rotated = shape;
            for (int i = 0, n = Math.floorMod(quarterTurns(d) - from, 4); i < n; i++)
                rotated = turnClockwise(rotated);
            shaper.shapes.put(d, rotated);
        }
        return shaper;
    }

    /** The shape for a facing; vertical facings give the north shape. */
    public VoxelShape get(Direction facing) {
        return shapes.getOrDefault(facing, shapes.get(Direction.NORTH));
    }

    /** Clockwise quarter turns (seen from above) from north. */
    private static int quarterTurns(Direction d) {
        return switch (d) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /** A clockwise quarter turn seen from above about the block centre: (x, z) -> (1 - z, x). */
    private static VoxelShape turnClockwise(VoxelShape shape) {
        VoxelShape out = Shapes.empty();
        for (AABB box : shape.toAabbs())
            out = Shapes.or(out, Shapes.create(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX));
        return out;
    }
}
