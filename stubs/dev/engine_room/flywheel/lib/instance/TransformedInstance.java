// Stand-in for Flywheel's TransformedInstance: records its transform in an org.joml matrix and its light.
package dev.engine_room.flywheel.lib.instance;

import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class TransformedInstance extends AbstractInstance {
    public final Matrix4f pose = new Matrix4f();

    public TransformedInstance setIdentityTransform() {
        pose.identity();
        return this;
    }

    public TransformedInstance translate(BlockPos pos) {
        return translate((float) pos.getX(), (float) pos.getY(), (float) pos.getZ());
    }

    public TransformedInstance translate(float x, float y, float z) {
        pose.translate(x, y, z);
        return this;
    }

    public TransformedInstance translate(double x, double y, double z) {
        return translate((float) x, (float) y, (float) z);
    }

    public TransformedInstance rotate(Quaternionf q) {
        pose.rotate(q);
        return this;
    }

    @Override
    public TransformedInstance light(int packedLight) {
        light = packedLight;
        return this;
    }
}
