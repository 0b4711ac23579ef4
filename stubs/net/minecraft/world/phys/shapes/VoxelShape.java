// Stand-in for Minecraft's VoxelShape: a union of boxes (block-local units) with bounds, edges and ray clipping.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB box : boxes) b = b.minmax(box);
        return b;
    }

    public double min(Direction.Axis axis) { return isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis); }
    public double max(Direction.Axis axis) { return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis); }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB box : boxes) out.add(box.move(x, y, z));
        return new VoxelShape(out);
    }

    /** Calls the consumer with the twelve edges of every box. */
    public void forAllEdges(Shapes.DoubleLineConsumer c) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) c.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) c.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) c.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    /** Ray test of the segment against this shape placed at {@code pos}; null when it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = 2;
        AABB bestBox = null;
        for (AABB box : boxes) {
            AABB world = box.move(pos.getX(), pos.getY(), pos.getZ());
            double t = world.clipT(from, to);
            if (t >= 0 && t < best) { best = t; bestBox = world; }
        }
        if (bestBox == null) return null;
        Vec3 hit = from.lerp(to, best);
        Direction face = bestBox.clipFace(from, to);
        if (face == null) return new BlockHitResult(hit, Direction.UP, pos, true);
        return new BlockHitResult(hit, face, pos, false);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
