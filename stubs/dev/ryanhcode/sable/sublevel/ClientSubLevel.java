// Stand-in for Sable's ClientSubLevel: a sub-level on the client, with an interpolated render pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevel extends SubLevel {
    Pose3dc renderPose(float partialTicks);
}
