// Stand-in for Flywheel's InstanceType: the kind of instance an instancer makes (a factory here).
package dev.engine_room.flywheel.api.instance;

import java.util.function.Supplier;

public record InstanceType<I extends Instance>(String name, Supplier<I> factory) {
}
