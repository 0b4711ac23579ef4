// Stand-in for Drive By Sable's CableOutlineBox: a box outline placed in the world by a rotation and an offset.
package edn.lakeopossmc.drivebysable.util;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public record CableOutlineBox(AABB bounds, Matrix4f rotation, Vec3 offset) {
    public static CableOutlineBox of(AABB bounds, Matrix4f rotation, Vec3 offset) {
        return new CableOutlineBox(bounds, new Matrix4f(rotation), offset);
    }
}
