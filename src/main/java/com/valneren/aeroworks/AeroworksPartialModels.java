package com.valneren.aeroworks;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** The servos' partial models (client only). */
public final class AeroworksPartialModels {

    /**
     * Each path becomes aeroworks:block/<path>, e.g. "stepper_servo/side_dots" gives
     * aeroworks:block/stepper_servo/side_dots.
     */
    public static final PartialModel MECHANICAL_SERVO_INDICATOR = block("mechanical_servo/indicator");
    public static final PartialModel STEPPER_SERVO_INDICATOR = block("stepper_servo/indicator");
    public static final PartialModel STEPPER_SERVO_SIDE_DOTS = block("stepper_servo/side_dots");

    private AeroworksPartialModels() {
    }

    private static PartialModel block(String path) {
        // The namespace is written out and must stay equal to Aeroworks.ID.
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("aeroworks", "block/" + path));
    }

    /** Empty on purpose: calling it loads the class, which creates the partials before models load. */
    public static void init() {
    }
}
