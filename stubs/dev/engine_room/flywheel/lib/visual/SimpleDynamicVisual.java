// Stand-in for Flywheel's SimpleDynamicVisual: a dynamic visual with a plain beginFrame.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.DynamicVisual;

public interface SimpleDynamicVisual extends DynamicVisual {
}
