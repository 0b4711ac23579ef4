/*
 * Maps items to storyboards. Each servo gets its own scenes, while every console colour, the
 * joystick and every aeroworks module item all get the same six console storyboards through
 * addConsoleScenes. Scenes are attached per component builder, so the console set is registered
 * once for each builder.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.ItemProviderEntry;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Single registration point for every Ponder scene.
 */
public final class AeroworksPonderScenes {
    /**
     * Static-only holder, never instantiated.
     */
    private AeroworksPonderScenes() {}

    public static void register(
            PonderSceneRegistrationHelper<ItemProviderEntry<?, ?>> helper,
            // A second view of the same registry keyed by ResourceLocation, for
            // the module ids.
            PonderSceneRegistrationHelper<ResourceLocation> byId) {
        helper.forComponents(AeroworksBlocks.MECHANICAL_SERVO)
                .addStoryBoard("mechanical_servo", ServoScenes::mechanicalServoIntro,
                        AllCreatePonderTags.KINETIC_APPLIANCES);
        // Both stepper storyboards load the stepper_servo schematic and differ only in the scene
        // method.
        helper.forComponents(AeroworksBlocks.STEPPER_SERVO)
                .addStoryBoard("stepper_servo", ServoScenes::stepperServoIntro,
                        AllCreatePonderTags.KINETIC_APPLIANCES)
                .addStoryBoard("stepper_servo", ServoScenes::stepperServoDualPower,
                        AllCreatePonderTags.KINETIC_APPLIANCES);

        // Every console colour registers the same scenes.
        for (BlockEntry<ConsoleBlock> console : AeroworksConsoles.blocks()) {
            addConsoleScenes(helper.forComponents(console));
        }

        // Joysticks and module items share the console scenes.
        addConsoleScenes(helper.forComponents(AeroworksBlocks.JOYSTICK));

        // Module item ids come from the module type ids in the aeroworks namespace by appending
        // _module to the path, so an id with path p maps to p_module.
        addConsoleScenes(byId.forComponents(ModuleTypes.idsIn("aeroworks").stream()
                .map(id -> id.withSuffix("_module")).toList()));
    }

    private static void addConsoleScenes(MultiSceneBuilder builder) {
        // Schematic names repeat: configure reuses console_mounting and restyle reuses
        // console_heads, so the six storyboards need only four schematics.
        builder.addStoryBoard("console_mounting", ConsoleScenes::mounting)
                .addStoryBoard("console_control", ConsoleScenes::control)
                .addStoryBoard("console_heads", ConsoleScenes::heads)
                .addStoryBoard("console_deck", ConsoleScenes::deck)
                .addStoryBoard("console_mounting", ConsoleScenes::configure)
                .addStoryBoard("console_heads", ConsoleScenes::restyle);
    }
}
