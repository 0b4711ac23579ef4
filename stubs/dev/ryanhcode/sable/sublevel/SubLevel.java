// Stand-in for Sable's SubLevel: a moving piece of world with a logical pose (none are created in the stand-in).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevel {
    Pose3dc logicalPose();
}
