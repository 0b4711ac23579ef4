// Stand-in for Minecraft's VoxelShape: a union of boxes (block-local units) with bounds, edges and ray clipping.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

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

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB box : boxes) out.add(box.move(x, y, z));
        return new VoxelShape(out);
    }

    /** Calls the consumer with the twelve edges of every box. */
    public void forAllEdges(Shapes.DoubleLineConsumer c) {
        // Edges shared by touching boxes are reported once per box here, while Minecraft merges
        // boxes into one shape first.
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) c.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) c.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) c.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
