/*
 * Builds three Ponder tutorial scenes, one for the mechanical servo and two for the stepper servo,
 * on a shared core layout: a lever, wire and nixie tube feeding the servo at (3,1,2), a shaft to
 * its west, a bearing at (1,1,2) and a column at x=0. Each scene reveals these blocks in sections,
 * then repeats one step: set the shown redstone strength, queue a servo animation with sweepServo,
 * and call driveOutput, which spins the bearing and turns the shaft and column sections by the
 * same angle over the same ticks. After each sweep the scene idles for those ticks and then sets
 * the bearing speed back to zero, so every driveOutput is paired with that reset. The angles given
 * to sweepServo are positions, while driveOutput takes the change between them.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.content.servo.MechanicalServoBlockEntity;
import com.valneren.aeroworks.content.servo.StepperServoBlockEntity;
import com.simibubi.create.content.redstone.analogLever.AnalogLeverBlockEntity;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static scene builders and their helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class ServoScenes {

    /**
     * Degrees per tick per unit of kinetic speed, used to turn a wanted sweep into a bearing
     * speed; at speed 5 this gives 1.5 degrees a tick, so 60 ticks cover 90 degrees.
     */
    private static final float SHAFT_DEGREES_PER_TICK_PER_SPEED = 0.3f;

    private ServoScenes() {
    }

    /**
     * Mechanical servo scene: after the intro and the right-click hint it sweeps 0 to 90 at signal
     * 15, 90 to 42 at signal 7, 42 to 90 while the signal drops to 0 halfway, and finally 90 back
     * to 0.
     */
    public static void mechanicalServoIntro(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("mechanical_servo", "Controlling Rotational Angles using Mechanical Servos");
        scene.configureBasePlate(1, 0, 5);
        scene.showBasePlate();

        // The lever, wire and nixie tube in the two rows north of the servo (z = 0 and 1, x = 2 to
        // 3).
        Selection redstone = util.select().fromTo(2, 1, 0, 3, 1, 1);

        // Shows the redstone blocks together with the base-plate block at (6,0,1), rising from
        // below.
        scene.world().showSection(util.select().position(6, 0, 1).add(redstone), Direction.UP);
        scene.idle(5);

        // The blocks east of the servo, x = 4 to 6 in the servo's row, drop in next; the servo
        // itself appears later.
        scene.world().showSection(util.select().fromTo(6, 1, 2, 4, 1, 2), Direction.DOWN);

        BlockPos servoPos = util.grid().at(3, 1, 2);
        Selection servoSelection = util.select().position(servoPos);

        // The output shaft sits at (2,1,2), directly west of the servo and between it and the
        // bearing at (1,1,2).
        BlockPos shaftPos = servoPos.west();
        BlockPos bearingPos = util.grid().at(1, 1, 2);
        BlockPos leverPos = util.grid().at(3, 1, 0);
        BlockPos wirePos = util.grid().at(3, 1, 1);
        BlockPos nixiePos = util.grid().at(2, 1, 0);

        Selection lever = util.select().position(leverPos);
        Selection nixie = util.select().position(nixiePos);
        Selection drivenBearing = util.select().position(bearingPos);

        // The servo starts without kinetic speed; no redstone yet.
        scene.world().setKineticSpeed(servoSelection, 0);
        scene.idle(10);

        // Revealed only after its speed was zeroed, so it first appears idle.
        scene.world().showSection(servoSelection, Direction.DOWN);
        scene.idle(10);

        // The output shaft is shown as its own section so it can be rotated.
        scene.world().showSection(util.select().fromTo(2, 1, 2, 1, 2, 2)
                .substract(util.select().position(shaftPos)), Direction.EAST);
        // The shaft block was left out of the section above so it exists only in this element,
        // which rotateSection can turn on its own about the shaft's block center.
        ElementLink<WorldSectionElement> outputShaft = scene.world()
                .showIndependentSection(util.select().position(shaftPos), Direction.EAST);
        scene.world().configureCenterOfRotation(outputShaft, util.vector().centerOf(shaftPos));

        scene.idle(10);

        Vec3 servoVec = util.vector().topOf(servoPos);
        scene.overlay().showText(60)
                .text("Mechanical Servos relay a rotational angle based on the input redstone signal")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.idle(80);

        // Right-click the servo to configure rotation range
        scene.overlay().showControls(servoVec, Pointing.DOWN, 40).rightClick();
        scene.idle(7);
        // The blue outline covers only the servo block and starts 7 ticks after the click marker,
        // so both end within the 60-tick wait.
        scene.overlay().showOutlineWithText(servoSelection, 40)
                .colored(PonderPalette.BLUE)
                .text("Right-click to configure its rotation range")
                .pointAt(servoVec)
                .placeNearTarget();
        scene.idle(60);

        // Output contraption and starting pose.
        ElementLink<WorldSectionElement> contraption = scene.world()
                .showIndependentSection(util.select().fromTo(0, 3, 2, 0, 0, 2), Direction.EAST);
        // The column at x = 0 (y = 0 to 3) turns about the servo's center rather than its own, so
        // it swings around the axis through the servo as the shaft turns.
        scene.world().configureCenterOfRotation(contraption, util.vector().centerOf(servoPos));

        scene.idle(20);

        // Full signal strength
        int sweepTicks = 60;
        // Full-strength target; with 60 ticks the bearing is set to 90 / (0.3 × 60) = 5.
        float sweepAngle = 90f;

        // setSignal also updates the servo's own display; 15 gives 15 / 15 = 1.0.
        setSignal(scene, lever, wirePos, nixie, servoPos, 15);

        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(60)
                .text("At full signal strength, the Servo rotates to the end of its range")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);

        // Animates the servo position from 0 to 90, while driveOutput below takes the change of
        // angle; here both happen to be 90.
        sweepServo(scene, servoPos, 0f, sweepAngle, sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, sweepAngle, sweepTicks);
        // Waits out the sweep so the bearing reset below comes after the rotation ends.
        scene.idle(sweepTicks);
        // driveOutput only starts the bearing, so without this it would keep the sweep speed
        // through the following text.
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(80);

        // Partial signal = proportional angle.
        float partialAngle = 42f;
        // The partial angle matches 90 × 7 / 15 = 42, and setSignal shows 7 / 15 ≈ 0.47 on the
        // servo.
        setSignal(scene, lever, wirePos, nixie, servoPos, 7);
        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(60)
                .text("The Servo rotates to an angle proportional to the signal strength")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        sweepServo(scene, servoPos, sweepAngle, partialAngle, sweepTicks);
        // The output moves by the difference, -(90 - 42) = -48 degrees, so the bearing runs at -48
        // / 18 ≈ -2.67 for the 60 ticks.
        driveOutput(scene, outputShaft, contraption, drivenBearing, -(sweepAngle - partialAngle), sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(80);

        // Signal changes before servo is finished - it finishes its current rotation first
        setSignal(scene, lever, wirePos, nixie, servoPos, 15);
        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(60)
                .colored(PonderPalette.RED)
                .text("The Servo finishes its current rotation before it responds to a new signal")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        // Heading from 42 back to 90, so the output turns +48.
        sweepServo(scene, servoPos, partialAngle, sweepAngle, sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, (sweepAngle - partialAngle), sweepTicks);
        scene.idle(sweepTicks / 2);
        // The signal falls to 0 after 30 of the 60 ticks, but the animation and rotation already
        // queued run on to 90, which is what the red text describes.
        setSignal(scene, lever, wirePos, nixie, servoPos, 0);
        scene.effects().indicateRedstone(leverPos);
        scene.idle(sweepTicks / 2);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(40);

        // Now the servo goes back to the start
        scene.effects().rotationDirectionIndicator(shaftPos);
        // Once the interrupted sweep has reached 90, the servo returns to 0 for the zero signal,
        // turning the output the full -90.
        sweepServo(scene, servoPos, sweepAngle, 0f, sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, -sweepAngle, sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);

        scene.markAsFinished();
    }

    /**
     * Stepper servo scene with one signal side: each redstone change is mirrored into the servo by
     * setStepperSignals, and each unit of strength moves the servo one step of stepDegrees.
     */
    public static void stepperServoIntro(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("stepper_servo", "Controlling Rotational Angles using Stepper Servos");
        scene.configureBasePlate(1, 0, 5);
        scene.showBasePlate();

        // Only the north-side redstone is used, as in the mechanical scene.
        Selection northRedstone = util.select().fromTo(2, 1, 0, 3, 1, 1);

        scene.world().showSection(util.select().position(6, 0, 1).add(northRedstone), Direction.UP);
        scene.idle(5);

        scene.world().showSection(util.select().fromTo(6, 1, 2, 4, 1, 2), Direction.DOWN);

        BlockPos servoPos = util.grid().at(3, 1, 2);
        Selection servoSelection = util.select().position(servoPos);

        BlockPos shaftPos = servoPos.west();
        BlockPos bearingPos = util.grid().at(1, 1, 2);
        BlockPos leverPos = util.grid().at(3, 1, 0);
        BlockPos wirePos = util.grid().at(3, 1, 1);
        BlockPos nixiePos = util.grid().at(2, 1, 0);

        Selection lever = util.select().position(leverPos);
        Selection nixie = util.select().position(nixiePos);
        Selection drivenBearing = util.select().position(bearingPos);

        // The servo starts without kinetic speed; no redstone yet.
        scene.world().setKineticSpeed(servoSelection, 0);
        scene.idle(10);

        scene.world().showSection(servoSelection, Direction.DOWN);
        scene.idle(10);

        // The output shaft is shown as its own section so it can be rotated.
        scene.world().showSection(util.select().fromTo(2, 1, 2, 1, 2, 2)
                .substract(util.select().position(shaftPos)), Direction.EAST);
        ElementLink<WorldSectionElement> outputShaft = scene.world()
                .showIndependentSection(util.select().position(shaftPos), Direction.EAST);
        scene.world().configureCenterOfRotation(outputShaft, util.vector().centerOf(shaftPos));

        scene.idle(10);

        Vec3 servoVec = util.vector().topOf(servoPos);
        scene.overlay().showText(80)
                .text("Stepper Servos rotate to an angle proportional to the signal strength")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.idle(90);

        // Steps can be configured with right click
        Vec3 stepBox = util.vector().blockSurface(servoPos, Direction.UP);
        // A zero-size box at the center of the servo's top face grown by 0.125, 0.0625 and 0.125
        // on each side, giving a 0.25 × 0.125 × 0.25 outline around the spot to right-click.
        AABB stepBoxBounds = new AABB(stepBox, stepBox).inflate(0.125, 0.0625, 0.125);
        // The outline lasts 60 ticks, outliving the 50-tick text that follows.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.BLUE, stepBox, stepBoxBounds, 60);
        scene.overlay().showControls(stepBox, Pointing.DOWN, 40).rightClick();
        scene.idle(7);
        scene.overlay().showText(50)
                .colored(PonderPalette.BLUE)
                .text("Right-click to set the angle of each step")
                .pointAt(stepBox)
                .placeNearTarget();
        scene.idle(60);

        // Output contraption and starting pose.
        ElementLink<WorldSectionElement> contraption = scene.world()
                .showIndependentSection(util.select().fromTo(0, 3, 2, 0, 0, 2), Direction.EAST);
        scene.world().configureCenterOfRotation(contraption, util.vector().centerOf(servoPos));

        scene.idle(20);

        // Shorter sweeps than the mechanical scene, so the speed divisor in shaftSpeedForSweep is
        // 0.3 × 45 = 13.5.
        int sweepTicks = 45;
        // Negative, so a stronger signal turns servo and output the negative way; three steps are
        // -45 degrees.
        int stepDegrees = -15;

        // A stronger signal rotates the servo further
        setRedstone(scene, lever, wirePos, nixie, 3);
        // The stepper takes a strength per side, here 0 on the left and 3 on the right, and
        // bypasses setSignal, which works on a mechanical servo block entity.
        setStepperSignals(scene, servoPos, 0, 3);
        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(60)
                .text("A stronger signal rotates the Stepper more")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        // 0 to -45 degrees; the bearing runs at -45 / 13.5 ≈ -3.33.
        sweepServo(scene, servoPos, 0f, (stepDegrees * 3f), sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, (stepDegrees * 3f), sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(80);

        // Even with a change in signal, the rotation completes
        setRedstone(scene, lever, wirePos, nixie, 6);
        setStepperSignals(scene, servoPos, 0, 6);
        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(50)
                .colored(PonderPalette.RED)
                .text("The Stepper finishes its current rotation before it responds to a new signal")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        // From -45 to -90, a further three steps, with the output turning the -45 difference.
        sweepServo(scene, servoPos, (stepDegrees * 3f), (stepDegrees * 6f), sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, (stepDegrees * 3f), sweepTicks);
        // Half of 45 is 22 in integer division, so the second wait takes the other 23 ticks.
        scene.idle(sweepTicks / 2);
        // Dropping the signal to 0 mid-sweep leaves the queued -45 rotation running.
        setRedstone(scene, lever, wirePos, nixie, 0);
        setStepperSignals(scene, servoPos, 0, 0);
        scene.effects().indicateRedstone(leverPos);
        scene.idle(sweepTicks - sweepTicks / 2);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(30);

        // Now servo goes to the target
        scene.overlay().showText(50)
                .text("Only then does it move to the new target")
                .pointAt(servoVec)
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        // Back from -90 to 0, the output turning +90 at 90 / 13.5 ≈ 6.67.
        sweepServo(scene, servoPos, (stepDegrees * 6f), 0, sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, -(stepDegrees * 6f), sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);

        scene.markAsFinished();
    }

    /**
     * Two-sided stepper scene: a north signal drives the servo to -45, a south signal to +45, and
     * with both sides powered no sweep is queued, so it stays put.
     */
    public static void stepperServoDualPower(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("stepper_servo_dual", "Controlling the Stepper Servo Rotational Direction");
        scene.configureBasePlate(1, 0, 5);
        scene.showBasePlate();

        // Two sides of the servo (north and south) are wired to two levers, nixie tubes
        // and an amount of wire
        Selection northRedstone = util.select().fromTo(2, 1, 0, 3, 1, 1);
        // The south redstone mirrors the north rows at z = 3 and 4.
        Selection southRedstone = util.select().fromTo(2, 1, 3, 3, 1, 4);

        // Both redstone groups and the base-plate block rise in one section.
        scene.world().showSection(util.select().position(6, 0, 1).add(northRedstone).add(southRedstone), Direction.UP);
        scene.idle(5);

        scene.world().showSection(util.select().fromTo(6, 1, 2, 4, 1, 2), Direction.DOWN);

        BlockPos servoPos = util.grid().at(3, 1, 2);
        Selection servoSelection = util.select().position(servoPos);

        BlockPos shaftPos = servoPos.west();
        BlockPos bearingPos = util.grid().at(1, 1, 2);
        BlockPos northLeverPos = util.grid().at(3, 1, 0);
        BlockPos northWirePos = util.grid().at(3, 1, 1);
        BlockPos northNixiePos = util.grid().at(2, 1, 0);
        BlockPos southLeverPos = util.grid().at(3, 1, 4);
        BlockPos southWirePos = util.grid().at(3, 1, 3);
        BlockPos southNixiePos = util.grid().at(2, 1, 4);

        Selection northLever = util.select().position(northLeverPos);
        Selection northNixie = util.select().position(northNixiePos);
        Selection southLever = util.select().position(southLeverPos);
        Selection southNixie = util.select().position(southNixiePos);
        Selection drivenBearing = util.select().position(bearingPos);

        scene.world().setKineticSpeed(servoSelection, 0);
        scene.idle(10);

        scene.world().showSection(servoSelection, Direction.DOWN);
        scene.idle(10);

        scene.world().showSection(util.select().fromTo(2, 1, 2, 1, 2, 2)
                .substract(util.select().position(shaftPos)), Direction.EAST);
        ElementLink<WorldSectionElement> outputShaft = scene.world()
                .showIndependentSection(util.select().position(shaftPos), Direction.EAST);
        scene.world().configureCenterOfRotation(outputShaft, util.vector().centerOf(shaftPos));

        // Unlike the intro scenes, the column appears right after the shaft, before any text.
        ElementLink<WorldSectionElement> contraption = scene.world()
                .showIndependentSection(util.select().fromTo(0, 3, 2, 0, 0, 2), Direction.EAST);
        scene.world().configureCenterOfRotation(contraption, util.vector().centerOf(servoPos));

        scene.idle(20);

        Vec3 servoVec = util.vector().topOf(servoPos);
        scene.overlay().showText(80)
                .text("A Stepper Servo accepts a signal from either side")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        scene.idle(90);

        int sweepTicks = 45;
        int stepDegrees = -15;
        // Signal on the north side rotates the servo one way
        setRedstone(scene, northLever, northWirePos, northNixie, 3);
        // North strength goes into the second (right) argument of setStepperSignals.
        setStepperSignals(scene, servoPos, 0, 3);
        scene.effects().indicateRedstone(northLeverPos);
        scene.overlay().showText(60)
                .text("A signal on one side rotates the Stepper one way")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(northLeverPos))
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        sweepServo(scene, servoPos, 0f, (stepDegrees * 3f), sweepTicks);
        driveOutput(scene, outputShaft, contraption, drivenBearing, (stepDegrees * 3f), sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(60);

        // Signal on the south side rotates the servo the other way
        setRedstone(scene, northLever, northWirePos, northNixie, 0);
        // The north lever is cleared first so only the south side shows a signal.
        setRedstone(scene, southLever, southWirePos, southNixie, 3);
        // South strength goes into the first (left) argument.
        setStepperSignals(scene, servoPos, 3, 0);
        scene.effects().indicateRedstone(southLeverPos);
        scene.overlay().showText(60)
                .text("A signal on the other side rotates it the other way")
                .attachKeyFrame()
                .pointAt(util.vector().topOf(southLeverPos))
                .placeNearTarget();
        scene.effects().rotationDirectionIndicator(shaftPos);
        // From -45 to -15 × -3 = +45, crossing zero.
        sweepServo(scene, servoPos, (stepDegrees * 3f), (stepDegrees * -3f), sweepTicks);
        // The output turns the full difference, -(-15 × 6) = 90, with the bearing at 90 / 13.5 ≈
        // 6.67.
        driveOutput(scene, outputShaft, contraption, drivenBearing, -(stepDegrees * 6f), sweepTicks);
        scene.idle(sweepTicks);
        scene.world().setKineticSpeed(drivenBearing, 0);
        scene.idle(60);

        // If the servo is powered on both sides, power cancels out and the servo
        // holds its position.
        setRedstone(scene, northLever, northWirePos, northNixie, 3);
        // Both sides show 3; no sweepServo or driveOutput follows, so the shaft and column stay at
        // +45.
        setStepperSignals(scene, servoPos, 3, 3);
        scene.effects().indicateRedstone(northLeverPos);
        scene.effects().indicateRedstone(southLeverPos);
        scene.overlay().showText(80)
                .colored(PonderPalette.RED)
                .text("With both sides powered, the Servo has no target and holds its position")
                .attachKeyFrame()
                .pointAt(servoVec)
                .placeNearTarget();
        // Waits 90 ticks, past the 80-tick text, before the scene ends.
        scene.idle(90);

        scene.markAsFinished();
    }

    // Animates the servo between two angles; the angles are negated for the animation.
    private static void sweepServo(CreateSceneBuilder scene, BlockPos servoPos, float fromAngle, float toAngle, int ticks) {
        // Angles are positions, not deltas, and both ends are passed: 42 to 90 is queued as -42 to
        // -90.
        scene.addInstruction(new AnimateServoInstruction(servoPos, -fromAngle, -toAngle, ticks));
    }

    /**
     * Bearing speed that turns the output by degrees in ticks, e.g. 90 over 60 ticks is 90 / (0.3
     * × 60) = 5; with ticks of 0 the float division yields an infinite or NaN speed.
     */
    private static float shaftSpeedForSweep(float degrees, int ticks) {
        return degrees / (SHAFT_DEGREES_PER_TICK_PER_SPEED * ticks);
    }

    // Sets the signal shown by the lever, the wire and the nixie tube.
    private static void setRedstone(CreateSceneBuilder scene, Selection lever, BlockPos wire, Selection nixie, int signal) {
        // Writes the lever's "State" NBT value so the lever shows the same strength as the wire.
        scene.world().modifyBlockEntityNBT(lever, AnalogLeverBlockEntity.class,
                nbt -> nbt.putInt("State", signal));
        // Sets the wire's POWER block state, which vanilla limits to 0 to 15; each call in this
        // class passes a value in that range.
        scene.world().modifyBlock(wire,
                state -> state.setValue(RedStoneWireBlock.POWER, signal), false);
        // Writes the nixie tube's "RedstoneStrength" NBT value so the tube displays the number.
        scene.world().modifyBlockEntityNBT(nixie, NixieTubeBlockEntity.class,
                nbt -> nbt.putInt("RedstoneStrength", signal));
    }

    /**
     * Mechanical-servo form of setRedstone that also passes the strength scaled to 0 to 1 to the
     * servo display, so 15 becomes 1.0 and 0 stays 0.
     */
    private static void setSignal(CreateSceneBuilder scene, Selection lever, BlockPos wire, Selection nixie,
                                  BlockPos servo, int signal) {
        setRedstone(scene, lever, wire, nixie, signal);
        scene.world().modifyBlockEntity(servo, MechanicalServoBlockEntity.class,
                be -> be.setSignalDisplay(signal / 15f));
    }

    /**
     * Updates only the stepper's two-sided display; callers set the matching lever, wire and nixie
     * with setRedstone for each side.
     */
    private static void setStepperSignals(CreateSceneBuilder scene, BlockPos servo, int left, int right) {
        scene.world().modifyBlockEntity(servo, StepperServoBlockEntity.class,
                be -> be.setSignalDisplay(left, right));
    }

    /**
     * Must be followed, after idling ticks, by setting the bearing speed to 0; the section
     * rotations run for ticks, but the speed set here stays.
     */
    private static void driveOutput(CreateSceneBuilder scene, ElementLink<WorldSectionElement> shaft,
                             ElementLink<WorldSectionElement> contraption, Selection bearing,
                             float deltaAngle, int ticks) {
        // Bearing speed chosen so it turns deltaAngle in the same ticks as the sections.
        scene.world().setKineticSpeed(bearing, shaftSpeedForSweep(deltaAngle, ticks));
        // Both sections turn about the X axis by the same delta, the shaft about its own center
        // and the column about the servo's center as the scene configured.
        scene.world().rotateSection(shaft, deltaAngle, 0, 0, ticks);
        scene.world().rotateSection(contraption, deltaAngle, 0, 0, ticks);
    }
}
