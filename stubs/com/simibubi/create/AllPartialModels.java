// Stand-in for Create's AllPartialModels: the Create partial models this mod draws.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public class AllPartialModels {
    public static final PartialModel SHAFT_HALF = block("shaft_half");
    public static final PartialModel SHAFT = block("shaft");

    private static PartialModel block(String path) {
        return PartialModel.of(Create.asResource("block/" + path));
    }
}
