// Stand-in for Sable's Pose3dc: a read-only position + orientation that maps points between sub-level and world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public interface Pose3dc {
    Quaterniondc orientation();

    Vec3 transformPosition(Vec3 local);

    Vec3 transformPositionInverse(Vec3 world);

    /** Maps the vector in place from world into local space and returns it. */
    Vector3d transformPositionInverse(Vector3d world);

    /** Rotates the direction in place from world into local space and returns it. */
    Vector3d transformNormalInverse(Vector3d world);
}
