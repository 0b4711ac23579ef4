/*
 * Declares the mod's block entity types through the shared registrate, tying each type to the
 * blocks that may host it and to a client renderer. Each entry is built while the class
 * initializes, so calling the empty register() is enough to run every chain. The console entry
 * also pulls the list of console variants from AeroworksConsoles at that moment.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleRenderer;
import com.valneren.aeroworks.content.gyroscope.GyroscopeBlockEntity;
import com.valneren.aeroworks.content.gyroscope.GyroscopeRenderer;
import com.valneren.aeroworks.content.joystick.JoystickBlockEntity;
import com.valneren.aeroworks.content.joystick.JoystickRenderer;
import com.valneren.aeroworks.content.servo.MechanicalServoBlockEntity;
import com.valneren.aeroworks.content.servo.MechanicalServoRenderer;
import com.valneren.aeroworks.content.servo.StepperServoBlockEntity;
import com.valneren.aeroworks.content.servo.StepperServoRenderer;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

@SuppressWarnings("unused")
public final class AeroworksBlockEntityTypes {
    /**
     * The renderer is passed as a supplier of a constructor reference, so the renderer class is
     * only touched when that supplier is invoked, not while this field initializes.
     */
    public static final BlockEntityEntry<GyroscopeBlockEntity> GYROSCOPE = Aeroworks.getRegistrate()
            .blockEntity("gyroscope", GyroscopeBlockEntity::new)
            .validBlocks(AeroworksBlocks.GYROSCOPE)
            .renderer(() -> GyroscopeRenderer::new)
            .register();

    public static final BlockEntityEntry<JoystickBlockEntity> JOYSTICK = Aeroworks.getRegistrate()
            .blockEntity("joystick", JoystickBlockEntity::new)
            .validBlocks(AeroworksBlocks.JOYSTICK)
            .renderer(() -> JoystickRenderer::new)
            .register();

    public static final BlockEntityEntry<MechanicalServoBlockEntity> MECHANICAL_SERVO = Aeroworks.getRegistrate()
            .blockEntity("mechanical_servo", MechanicalServoBlockEntity::new)
            .validBlocks(AeroworksBlocks.MECHANICAL_SERVO)
            .renderer(() -> MechanicalServoRenderer::new)
            .register();

    public static final BlockEntityEntry<StepperServoBlockEntity> STEPPER_SERVO = Aeroworks.getRegistrate()
            .blockEntity("stepper_servo", StepperServoBlockEntity::new)
            .validBlocks(AeroworksBlocks.STEPPER_SERVO)
            .renderer(() -> StepperServoRenderer::new)
            .register();

    /**
     * Unlike the others, this one type serves several blocks. validBlocks() copies the console
     * entries AeroworksConsoles holds into an array when this field initializes. Referencing that
     * class first runs its static setup, which adds the four desk and stand variants.
     */
    public static final BlockEntityEntry<ConsoleBlockEntity> CONSOLE = Aeroworks.getRegistrate()
            .blockEntity("console", ConsoleBlockEntity::new)
            .validBlocks(AeroworksConsoles.validBlocks())
            .renderer(() -> ConsoleRenderer::new)
            .register();

    private AeroworksBlockEntityTypes() {
    }

    public static void register() {
    }
}
