// Stand-in for Flywheel's InstanceTypes: the instance kinds the mod asks for.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceType;

public final class InstanceTypes {
    public static final InstanceType<TransformedInstance> TRANSFORMED =
            new InstanceType<>("transformed", TransformedInstance::new);
    public static final InstanceType<OrientedInstance> ORIENTED =
            new InstanceType<>("oriented", OrientedInstance::new);

    private InstanceTypes() {
    }
}
