// Stand-in for Flywheel's Model: names the partial model an instancer draws.
package dev.engine_room.flywheel.api.model;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public record Model(PartialModel partial) {
}
