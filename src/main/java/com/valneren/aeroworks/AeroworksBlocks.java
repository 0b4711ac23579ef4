/*
 * Registers the mod's standalone blocks with the shared registrate. Each gets base properties and
 * a matching block item, and the gyroscope and both servos also get a stress impact read from
 * Config. The fields are built during class initialization, which a call to the empty register()
 * sets off.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.gyroscope.GyroscopeBlock;
import com.valneren.aeroworks.content.joystick.JoystickBlock;
import com.valneren.aeroworks.content.servo.MechanicalServoBlock;
import com.valneren.aeroworks.content.servo.StepperServoBlock;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.foundation.data.SharedProperties;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.block.state.BlockBehaviour;

@SuppressWarnings("unused")
public final class AeroworksBlocks {
    /**
     * The impact is handed over as a method reference, so the value is read from Config each time
     * the supplier is called rather than captured at registration.
     */
    public static final BlockEntry<GyroscopeBlock> GYROSCOPE = Aeroworks.getRegistrate()
            .block("gyroscope", GyroscopeBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .onRegister(block -> BlockStressValues.IMPACTS.register(block, Config::gyroscopeStressImpact))
            .simpleItem()
            .register();

    /**
     * The joystick starts from wooden properties and registers no stress impact, unlike the
     * gyroscope and both servos.
     */
    public static final BlockEntry<JoystickBlock> JOYSTICK = Aeroworks.getRegistrate()
            .block("joystick", JoystickBlock::new)
            .initialProperties(SharedProperties::wooden)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .simpleItem()
            .register();

    public static final BlockEntry<MechanicalServoBlock> MECHANICAL_SERVO = Aeroworks.getRegistrate()
            .block("mechanical_servo", MechanicalServoBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .onRegister(block -> BlockStressValues.IMPACTS.register(block, Config::servoStressImpact))
            .simpleItem()
            .register();

    public static final BlockEntry<StepperServoBlock> STEPPER_SERVO = Aeroworks.getRegistrate()
            .block("stepper_servo", StepperServoBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(BlockBehaviour.Properties::noOcclusion)
            .onRegister(block -> BlockStressValues.IMPACTS.register(block, Config::stepperServoStressImpact))
            .simpleItem()
            .register();

    private AeroworksBlocks() {
    }

    public static void register() {
    }
}
