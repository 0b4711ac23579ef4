// Stand-in for Flywheel's OrientedInstance: records a position, a rotation and the light it is given.
package dev.engine_room.flywheel.lib.instance;

import net.minecraft.core.BlockPos;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class OrientedInstance extends AbstractInstance {
    public final Vector3f position = new Vector3f();
    public final Quaternionf rotation = new Quaternionf();

    public OrientedInstance position(BlockPos pos) {
        position.set(pos.getX(), pos.getY(), pos.getZ());
        return this;
    }

    public OrientedInstance rotation(Quaternionf q) {
        rotation.set(q);
        return this;
    }

    @Override
    public OrientedInstance light(int packedLight) {
        light = packedLight;
        return this;
    }
}
