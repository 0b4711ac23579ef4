/*
 * Tests the mod's Ponder scenes through PonderIndex. The first test uses playAll, which builds
 * every scene registered for a component and runs each to its end, to check the scene ids of each
 * component, the number of components with scenes, shared schematics and the kinetic appliances
 * tag. The second test sets up a block in a world and passes that world to play. play resets one
 * scene, ticks it through playback and samples a probe after every tick. path then reduces those
 * samples to the order in which chosen marker values were reached, tracing a lever value, a module
 * type, a module count and two servo angles. GameHarness.start runs first in each test.
 */
package com.valneren.aeroworks.foundation.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.valneren.aeroworks.content.servo.MechanicalServoBlockEntity;
import com.valneren.aeroworks.content.servo.StepperServoBlockEntity;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;

import harness.GameHarness;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.IntSupplier;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AeroworksPonderTest {

    /**
     * The order matters, since playAll's result is compared as a list against this order for every
     * console component.
     */
    private static final List<String> CONSOLE_SCENES = List.of("console_mounting", "console_control",
            "console_heads", "console_deck", "console_configure", "console_restyle");

    /** Builds every scene of a component in a fresh scene world, plays each to its end, returns their ids. */
    private static List<String> playAll(ResourceLocation component) {
        List<String> ids = new ArrayList<>();
        // Each call builds the scenes in a new world, so no component's run starts from another's
        // state.
        for (PonderScene scene : PonderIndex.buildScenes(component, new ServerLevel())) {
            scene.runToEnd(5000);
            // Both flags must hold; a scene that stops before its end fails with its id in the
            // message.
            assertTrue(scene.isFinished() && scene.isPlaybackDone(), scene.getSceneId() + " did not run to its end");
            ids.add(scene.getSceneId());
        }
        return ids;
    }

    @Test
    void pluginRegistersEverySceneAndEachRunsToItsEnd() {
        GameHarness.start(Aeroworks.class);
        assertEquals(List.of("mechanical_servo"), playAll(AeroworksBlocks.MECHANICAL_SERVO.getId()));
        assertEquals(List.of("stepper_servo", "stepper_servo_dual"), playAll(AeroworksBlocks.STEPPER_SERVO.getId()));
        List<ResourceLocation> consoles = new ArrayList<>();
        AeroworksConsoles.blocks().forEach(b -> consoles.add(b.getId()));
        consoles.add(AeroworksBlocks.JOYSTICK.getId());
        // Each module type id in the mod's namespace maps to the item id with "_module" appended,
        // so an id aeroworks:foo becomes aeroworks:foo_module.
        ModuleTypes.idsIn(Aeroworks.ID).forEach(id -> consoles.add(id.withSuffix("_module")));
        for (ResourceLocation component : consoles) assertEquals(CONSOLE_SCENES, playAll(component), component.toString());
        // This counts component ids with scenes in the mod's namespace, not scenes, so adding a
        // console block or module type changes it.
        assertEquals(2 + 5 + 34, PonderIndex.getScenes().keySet().stream()
                .filter(id -> id.getNamespace().equals(Aeroworks.ID)).count());

        // Both stepper scenes share one schematic; configure and restyle reuse the mounting and heads ones.
        var stepper = PonderIndex.getScenes().get(AeroworksBlocks.STEPPER_SERVO.getId());
        // Index 0 and 1 follow registration order, matching the ids "stepper_servo" and
        // "stepper_servo_dual" checked above.
        assertEquals(stepper.get(0).schematic(), stepper.get(1).schematic());
        assertEquals(List.of("console_mounting", "console_control", "console_heads", "console_deck",
                "console_mounting", "console_heads"), PonderIndex.getScenes().get(AeroworksBlocks.JOYSTICK.getId())
                .stream().map(e -> e.schematic().getPath()).toList());
        // Set equality means the tag holds the two servos and no console or module.
        assertEquals(Set.of(AeroworksBlocks.MECHANICAL_SERVO.getId(), AeroworksBlocks.STEPPER_SERVO.getId()),
                PonderIndex.getTags().get(AllCreatePonderTags.KINETIC_APPLIANCES));
    }

    /** Plays one scene of a component in {@code world}, sampling {@code probe} after every tick. */
    private static List<Integer> play(ResourceLocation component, String sceneId, ServerLevel world, IntSupplier probe) {
        PonderScene scene = PonderIndex.buildScenes(component, world).stream()
                .filter(s -> s.getSceneId().equals(sceneId)).findFirst().orElseThrow();
        // Reset comes before the loop, and the probe is read after each tick, so the first sample
        // already reflects one tick of the scene.
        scene.reset();
        List<Integer> samples = new ArrayList<>();
        while (!scene.isPlaybackDone()) {
            scene.tick();
            samples.add(probe.getAsInt());
        }
        return samples;
    }

    /** The samples equal to one of {@code marks}, with repeats in a row collapsed: the path the value took. */
    private static List<Integer> path(List<Integer> samples, Integer... marks) {
        List<Integer> out = new ArrayList<>();
        for (int v : samples)
            if (List.of(marks).contains(v) && (out.isEmpty() || out.getLast() != v)) out.add(v);
        return out;
    }

    private static ConsoleBlockEntity consoleWith(ServerLevel world, BlockPos pos, ModuleType type) {
        // Flag 3 is passed to setBlock; the cast relies on the desk block giving a
        // ConsoleBlockEntity at pos, and socket 0 must accept the module or the helper fails.
        world.setBlock(pos, AeroworksConsoles.DESK.get().defaultBlockState(), 3);
        ConsoleBlockEntity console = (ConsoleBlockEntity) world.getBlockEntity(pos);
        assertTrue(console.mount(0, new ItemStack(ModuleItem.byType(type))));
        return console;
    }

    @Test
    void customInstructionsAndWorldStepsDriveTheSceneWorld() {
        GameHarness.start(Aeroworks.class);
        ResourceLocation desk = AeroworksConsoles.DESK.getId();

        // Control scene: the lever channel sweeps 0 -> -15 -> -7 -> 15 -> 0 through its in-between values.
        ServerLevel world = new ServerLevel();
        ConsoleBlockEntity control = consoleWith(world, new BlockPos(3, 1, 1), AeroworksModuleTypes.LEVER);
        // The probe reads the console built in the same world the scene is given, so it sees the
        // values the scene sets.
        List<Integer> lever = play(desk, "console_control", world, () -> control.module(0).value("lever"));
        // The path starts with -7 because the sweep from 0 to -15 passes -7 first; 0 is not a
        // mark, so the final return to 0 is checked on the last sample instead.
        assertEquals(List.of(-7, -15, -7, 15), path(lever, -15, -7, 15));
        assertTrue(lever.contains(-9) && lever.contains(4), "the value moves through in-between steps");
        assertEquals(0, lever.getLast());

        // Restyle scene: the joystick becomes the copper joystick, then the plain one again.
        world = new ServerLevel();
        BlockPos at = new BlockPos(2, 1, 2);
        ConsoleBlockEntity restyle = consoleWith(world, at, AeroworksModuleTypes.JOYSTICK);
        List<Integer> copper = play(desk, "console_restyle", world,
                () -> restyle.module(0).type() == AeroworksModuleTypes.COPPER_JOYSTICK ? 1 : 0);
        assertEquals(List.of(0, 1, 0), path(copper, 0, 1));
        assertEquals(AeroworksModuleTypes.JOYSTICK, restyle.module(0).type());

        // Mounting scene: sockets are emptied, then modules come back one socket at a time.
        world = new ServerLevel();
        ConsoleBlockEntity mounting = consoleWith(world, at, AeroworksModuleTypes.LEVER);
        assertTrue(mounting.mount(1, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.BUTTON))));
        List<Integer> count = play(desk, "console_mounting", world,
                () -> (mounting.module(0) == null ? 0 : 1) + (mounting.module(1) == null ? 0 : 1));
        // The path starts at 0 even though two modules were mounted, so by the first sample both
        // sockets are already empty; modules then return to 1 and 2 before the count falls back to
        // 1.
        assertEquals(List.of(0, 1, 2, 1), path(count, 0, 1, 2));

        // Mechanical servo: the dial sweeps to -90, -42, -90 and back to 0 (wrapped to 0..360).
        world = new ServerLevel();
        BlockPos servoPos = new BlockPos(3, 1, 2);
        world.setBlock(servoPos, AeroworksBlocks.MECHANICAL_SERVO.get().defaultBlockState(), 3);
        MechanicalServoBlockEntity servo = (MechanicalServoBlockEntity) world.getBlockEntity(servoPos);
        List<Integer> angle = play(AeroworksBlocks.MECHANICAL_SERVO.getId(), "mechanical_servo", world,
                () -> Math.round(servo.getInterpolatedAngle(1)));
        // Angles are wrapped to 0..360, so -90 reads as 270 and -42 as 318; with these two marks,
        // the sweep reads as alternating 318 and 270.
        assertEquals(List.of(318, 270, 318, 270, 318), path(angle, 270, 318));
        assertTrue(angle.contains(315), "the sweep passes through in-between angles");
        assertEquals(0, angle.getLast());

        // Dual stepper: one side, then the other, then both; the last signals stay on the servo's display.
        world = new ServerLevel();
        world.setBlock(servoPos, AeroworksBlocks.STEPPER_SERVO.get().defaultBlockState(), 3);
        StepperServoBlockEntity stepper = (StepperServoBlockEntity) world.getBlockEntity(servoPos);
        List<Integer> stepperAngle = play(AeroworksBlocks.STEPPER_SERVO.getId(), "stepper_servo_dual", world,
                () -> Math.round(stepper.getInterpolatedAngle(1)));
        assertEquals(List.of(45, -45), path(stepperAngle, 45, -45));
        // 3 / 15f is 0.2; the right-side signal must keep that value after playback, within 1e-6.
        assertEquals(3 / 15f, stepper.clientRightSignalAt(1), 1e-6);
    }
}
