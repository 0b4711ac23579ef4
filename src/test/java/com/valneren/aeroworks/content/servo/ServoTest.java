/*
 * Drives both servo types from a creative motor along the X axis and checks their motion, signal
 * handling, config, saving, drops, screen, packets and goggle tooltips. Each test starts a harness
 * through mechanical or stepper, which both call build. build lays out motor, servo and a
 * gyroscope output in a row and fills the shared fields that power, settle and text then rely on.
 * Redstone is supplied by placing wire of a chosen power beside the servo, and settle ticks until
 * a move has fully ended. The mechanical servo maps signal strength onto its arc; the stepper
 * turns by signal-counted steps of a set size.
 */
package com.valneren.aeroworks.content.servo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour.ValueSettings;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksShaders;
import com.valneren.aeroworks.Config;

import harness.GameHarness;

import java.util.ArrayList;
import java.util.List;


import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 25-27: a creative motor drives a servo along X; a gyroscope on the output shows what the output does. */
class ServoTest {

    /**
     * All four positions are at y 64: motor, servo and output form one row along +X, and the wire
     * spot lies north of the servo, off the shaft line.
     */
    static final BlockPos MOTOR = new BlockPos(0, 64, 0);
    static final BlockPos SERVO = MOTOR.east();
    static final BlockPos OUTPUT = SERVO.east();
    static final BlockPos WIRE = SERVO.north();

    /**
     * In these tests translated text comes out as its key followed by its arguments, so a degree
     * value reads as the number then this key.
     */
    static final String DEG = "create.generic.unit.degrees";

    /**
     * Set by build and shared by every helper, so build must run before power, settle or text are
     * used.
     */
    GameHarness host;
    ServerLevel level;
    CreativeMotorBlockEntity motor;
    KineticBlockEntity output;

    /** Motor (facing east) - servo - gyroscope, all on the X axis; the servo's redstone comes from dust on its north. */
    <T extends AbstractServoBlockEntity> T build(BlockState servoState, float rpm) {
        // current() returns the harness that mechanical or stepper has just started.
        host = GameHarness.current();
        level = host.serverLevel;
        // The player stands two and a half blocks south of the servo; the config packet tests
        // depend on this distance being within reach.
        host.serverPlayer.setPos(SERVO.getX() + .5, SERVO.getY(), SERVO.getZ() + 2.5);
        level.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.EAST), 3);
        motor = (CreativeMotorBlockEntity) level.getBlockEntity(MOTOR);
        // The motor faces east into the servo, so its speed reaches the servo's input side.
        motor.setGeneratedSpeed(rpm);
        level.setBlock(SERVO, servoState, 3);
        level.setBlock(OUTPUT, AeroworksBlocks.GYROSCOPE.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), 3);
        // The gyroscope is a kinetic block on the output shaft; its speed shows whether, and which
        // way, the output turns.
        output = (KineticBlockEntity) level.getBlockEntity(OUTPUT);
        // One tick lets the network connect before the servo is read.
        host.tick();
        @SuppressWarnings("unchecked") T servo = (T) level.getBlockEntity(SERVO);
        return servo;
    }

    MechanicalServoBlockEntity mechanical(float rpm) {
        GameHarness.start(Aeroworks.class);
        return build(AeroworksBlocks.MECHANICAL_SERVO.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), rpm);
    }

    void power(BlockPos pos, int strength) {
        // Wire is placed with its power already at the wanted strength, replacing whatever was at
        // pos.
        level.setBlock(pos, Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, strength), 3);
    }

    /** Ticks until the servo stops moving; returns the ticks it took. */
    int settle(AbstractServoBlockEntity servo) {
        // The do-while always ticks at least once. The loop also waits for previousModifier to
        // return to 0, so the output has stopped too. The 200-tick cap ends the loop for a servo
        // that never settles, and the returned count lets a test bound how long a move took.
        int ticks = 0;
        do {
            host.tick();
            ticks++;
        } while ((servo.moving || servo.previousModifier != 0) && ticks < 200);
        return ticks;
    }

    @Test
    void mechanicalServoTurnsToSignalOnArcAndStops() {
        MechanicalServoBlockEntity servo = mechanical(16);
        assertEquals(16, servo.getSpeed());
        assertEquals(0, output.getSpeed(), "the output rests while the servo is at its target");

        // Strength 10 of 15 on the default 0 to 90 arc gives a target of 60.
        power(WIRE, 10);
        // Two ticks give the servo time to pick up the signal and start moving.
        host.tick(2);
        assertTrue(servo.moving);
        assertEquals(-16, output.getSpeed(), "the output turns while the servo moves (toward +X: modifier -1)");
        assertEquals(60f, servo.target, 1e-4, "0 + 10/15 of 90");

        // A new signal waits for the move to end.
        power(WIRE, 15);
        // Strength 15 arrives mid-move; the target stays 60, and the new target of 90 is taken
        // only after the servo reaches 60.
        host.tick();
        assertEquals(60f, servo.target, 1e-4);
        while (servo.moving) host.tick();
        assertEquals(60f, servo.currentAngle, 1e-4);

        // This settle runs the second move, from 60 to 90.
        settle(servo);
        assertEquals(90f, servo.currentAngle, 1e-4);
        assertEquals(0, output.getSpeed());
        host.tick();
        MechanicalServoBlockEntity client = (MechanicalServoBlockEntity) host.clientLevel.getBlockEntity(SERVO);
        // After the tick above synced the angle, the client copy read with partial tick 1 shows
        // the server's 90.
        assertEquals(90f, client.getInterpolatedAngle(1), 1e-4, "the client shows the synced angle");

        // Back to 0 at a faster input speed: 32 rpm moves 9.6 degrees a tick, 90 degrees in 10 ticks.
        motor.setGeneratedSpeed(32);
        power(WIRE, 0);
        int ticks = settle(servo);
        assertEquals(0f, servo.currentAngle, 1e-4);
        // At 32 rpm the servo moves 9.6 degrees a tick, so 90 degrees takes 9.375 ticks of travel,
        // which rounds up to 10. Up to three more ticks allow for signal pickup and the modifier
        // reset that settle waits for.
        assertTrue(ticks >= 10 && ticks <= 13, "took " + ticks);
    }

    @Test
    void mechanicalServoAbortsOnStallAndKeepsStateThroughSaveAndLoad() {
        MechanicalServoBlockEntity servo = mechanical(16);
        // -90 normalises to 270 and 450 to 90; counter-clockwise from 270 down to 90 covers 180
        // degrees.
        servo.applyConfig(-90, 450, SweepDirection.CCW); // wrapped: 270 to 90 counter-clockwise, a 180 degree arc
        assertEquals(270f, servo.getStartAngle());
        assertEquals(90f, servo.getEndAngle());
        settle(servo);
        assertEquals(270f, servo.currentAngle, 1e-4, "signal 0 rests at the start of the arc");

        // 5/15 of the 180-degree arc is 60, so the target is 270 - 60 = 210, reached with a
        // decreasing angle.
        power(WIRE, 5); // 270 - 60 = 210, reached going counter-clockwise
        host.tick(4);
        assertTrue(servo.moving);
        float midway = servo.currentAngle;
        assertTrue(midway < 270 && midway > 210, "moving down from 270: " + midway);

        // With zero input speed mid-move, the move stops where it is and the output stops with it.
        motor.setGeneratedSpeed(0);
        host.tick();
        assertFalse(servo.moving, "a stalled input aborts the move");
        assertEquals(0, output.getSpeed());
        // The 5-degree tolerance allows for the travel made during the stalling tick.
        assertEquals(midway, servo.currentAngle, 5f);
        float stopped = servo.currentAngle;
        host.tick(3);
        assertEquals(stopped, servo.currentAngle, "nothing moves without input");

        // A fresh block entity of the same type loads the saved tag, which shows that the angle,
        // arc and direction survive saving.
        CompoundTag saved = servo.saveWithFullMetadata(level.registryAccess());
        MechanicalServoBlockEntity loaded = AeroworksBlockEntityTypes.MECHANICAL_SERVO.create(SERVO, servo.getBlockState());
        loaded.loadWithComponents(saved, level.registryAccess());
        assertEquals(stopped, loaded.currentAngle);
        assertEquals(270f, loaded.getStartAngle());
        assertEquals(90f, loaded.getEndAngle());
        assertEquals(SweepDirection.CCW, loaded.getDirection());

        // The original servo still holds the interrupted target, so input speed alone resumes the
        // move.
        motor.setGeneratedSpeed(16); // the input turns again: the move resumes to 210
        settle(servo);
        assertEquals(210f, servo.currentAngle, 1e-4);

        // Their loot tables drop the servo and the gyroscope as plain items.
        host.breakBlock(host.serverPlayer, SERVO);
        // Both drops must be plain items in break order, servo first, with no data components.
        host.breakBlock(host.serverPlayer, OUTPUT);
        // Gathers items within two blocks of the servo, which covers both broken positions.
        List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(SERVO).inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertEquals(List.of(AeroworksBlocks.MECHANICAL_SERVO.asItem(), AeroworksBlocks.GYROSCOPE.asItem()), drops.stream().map(ItemStack::getItem).toList());
        assertTrue(drops.stream().allMatch(d -> d.getComponents().isEmpty()), drops.toString());
    }

    @Test
    void mechanicalServoScreenSetsArcThroughPacket() {
        MechanicalServoBlockEntity servo = mechanical(16);
        host.tick();
        BlockState state = host.clientLevel.getBlockState(SERVO);
        // Using the servo on the client opens its screen, and the harness's screen field then
        // holds it.
        state.useWithoutItem(host.clientLevel, host.player, new BlockHitResult(Vec3.atCenterOf(SERVO), Direction.UP, SERVO, false));
        MechanicalServoScreen screen = assertInstanceOf(MechanicalServoScreen.class, host.minecraft.screen);

        List<ScrollInput> inputs = new ArrayList<>();
        List<IconButton> buttons = new ArrayList<>();
        // The first ScrollInput among the children is the start field and the second is the end
        // field.
        for (var child : screen.children()) {
            if (child instanceof ScrollInput s) inputs.add(s);
            if (child instanceof IconButton b) buttons.add(b);
        }
        ScrollInput start = inputs.get(0), end = inputs.get(1);
        assertEquals(0, start.getState());
        assertEquals(90, end.getState());

        // Scroll the start field up 30 steps, the end field down 10 (wrapping below 0).
        host.moveMouseTo(start.getX() + 2, start.getY() + 2);
        // Thirty upward scrolls over the start field take it from 0 to 30.
        for (int i = 0; i < 30; i++) host.scroll(1);
        host.moveMouseTo(end.getX() + 2, end.getY() + 2);
        // A hundred downward scrolls over the end field bring 90 to 350, wrapping below 0, as
        // asserted.
        for (int i = 0; i < 100; i++) host.scroll(-1);
        assertEquals(30, start.getState());
        assertEquals(350, end.getState());

        // The dial's end handle dragged from 350 to straight right (90); the centre button flips direction.
        MechanicalServoDialWidget dial = (MechanicalServoDialWidget) screen.children().get(0);
        // The dial is the screen's first child; its centre is 45 pixels in from its corner, and
        // its end handle sits on a 39.5-pixel radius.
        double cx = dial.getX() + 45, cy = dial.getY() + 45;
        // Angles run clockwise from straight up in screen space, so x uses sin and y uses minus
        // cos; this puts the mouse on the end handle at 350 degrees.
        host.moveMouseTo(cx + Math.sin(Math.toRadians(350)) * 39.5, cy - Math.cos(Math.toRadians(350)) * 39.5);
        host.mouseButton(0, true);
        // The handle is released 40 pixels right of centre and one down, pointing about straight
        // right; the assertion expects exactly 90.
        host.moveMouseTo(cx + 40, cy + 1);
        host.mouseButton(0, false);
        assertEquals(90f, dial.getEndAngle());
        host.clickAt(cx, cy, 0);
        assertEquals(SweepDirection.CCW, dial.getDirection());
        host.renderFrame(0);
        // Rendering a frame pushes the dial's state into the shader uniforms: EndAngle 90 and
        // Direction -1 for counter-clockwise.
        assertEquals(90f, AeroworksShaders.servoDial.getUniform("EndAngle").values()[0]);
        assertEquals(-1f, AeroworksShaders.servoDial.getUniform("Direction").values()[0]);
        // The end field picks up the dial's change by the next tick.
        host.tick();
        assertEquals(90, end.getState(), "the field follows the dial");

        // Nothing is sent while editing; closing with Escape sends one config packet with the
        // final start, end and direction.
        assertEquals(0, host.sentPayloads.size());
        host.keyTap(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.minecraft.screen);
        assertEquals(new C2SServoUpdateConfig(SERVO, 30, 90, SweepDirection.CCW), host.sentPayloads.get(0));
        // The server-side servo already holds the new values when these assertions run, right
        // after the screen closed.
        assertEquals(30f, servo.getStartAngle());
        assertEquals(90f, servo.getEndAngle());
        assertEquals(SweepDirection.CCW, servo.getDirection());
    }

    @Test
    void servoConfigPacketIsRefusedOutOfReachOrWithBadAngles() {
        MechanicalServoBlockEntity servo = mechanical(16);
        // A NaN start angle is refused, and the servo keeps its default 0 to 90 arc.
        C2SServoUpdateConfig bad = new C2SServoUpdateConfig(SERVO, Float.NaN, 10, SweepDirection.CW);
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(bad);
        assertEquals(0f, servo.getStartAngle());
        assertEquals(90f, servo.getEndAngle());

        // Twenty blocks east puts the player out of reach, so even a valid packet is refused; two
        // blocks away the same packet is applied.
        host.serverPlayer.setPos(SERVO.getX() + 20, SERVO.getY(), SERVO.getZ());
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new C2SServoUpdateConfig(SERVO, 45, 135, SweepDirection.CW));
        assertEquals(0f, servo.getStartAngle());

        host.serverPlayer.setPos(SERVO.getX() + 2, SERVO.getY(), SERVO.getZ());
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new C2SServoUpdateConfig(SERVO, 45, 135, SweepDirection.CW));
        assertEquals(45f, servo.getStartAngle());
    }

    @Test
    void servoDialShaderAndScreenArtShip() throws Exception {
        GameHarness.start(Aeroworks.class);
        ShaderInstance dial = AeroworksShaders.servoDial;
        // The shader must declare every uniform the dial sets.
        for (String uniform : List.of("StartAngle", "EndAngle", "Direction", "RingOuter", "RingInner"))
            assertTrue(dial.getUniform(uniform) != null, uniform + " is declared");
        for (String file : List.of("textures/gui/mechanical_servo.png", "textures/gui/dial_bar.png", "textures/gui/dial_bar_enabled.png"))
            ResourceProvider.CLASSPATH.open(ResourceLocation.fromNamespaceAndPath("aeroworks", file)).close();
    }

    StepperServoBlockEntity stepper(float rpm) {
        // Shaft along X facing east: right (clockwise of east) is south, left is north.
        GameHarness.start(Aeroworks.class);
        return build(AeroworksBlocks.STEPPER_SERVO.getDefaultState().setValue(StepperServoBlock.FACING, Direction.EAST)
                .setValue(StepperServoBlock.ORIENTATION, Direction.EAST), rpm);
    }

    @Test
    void stepperServoTurnsBySignedStepsAndStepSizeBox() {
        StepperServoBlockEntity servo = stepper(16);
        // A new stepper starts with a 15-degree step.
        assertEquals(15, servo.getStepDegrees());

        // Strength 3 on the south side gives three positive steps: 3 x 15 = 45.
        power(SERVO.south(), 3);
        settle(servo);
        assertEquals(45f, servo.currentAngle, 1e-4, "right 3 x 15");

        // South is cleared first so only north is powered. The target is steps times step size
        // counted from 0, so two steps left give -30 rather than 45 - 30.
        level.setBlock(SERVO.south(), Blocks.AIR.defaultBlockState(), 3);
        power(SERVO.north(), 2);
        settle(servo);
        assertEquals(-30f, servo.currentAngle, 1e-4, "left 2 x 15");

        // With both sides powered, the side reads BOTH and the last target is kept.
        power(SERVO.south(), 7);
        settle(servo);
        assertEquals(SignalSide.BOTH, servo.getSignalSide());
        assertEquals(-30f, servo.currentAngle, 1e-4, "both sides keep the target");

        // The step-size box sits on the faces that are neither shaft nor input: here top and bottom.
        StepperServoStepSlot slot = new StepperServoStepSlot();
        // The south face, an input face, gives no offset, so the box is absent there; the top face
        // gets one.
        assertNull(slot.fromSide(Direction.SOUTH).getLocalOffset(level, SERVO, servo.getBlockState()));
        assertTrue(slot.fromSide(Direction.UP).getLocalOffset(level, SERVO, servo.getBlockState()) != null);

        // This leaves north powered alone at strength 2, so the next settle uses the new step
        // size.
        level.setBlock(SERVO.south(), Blocks.AIR.defaultBlockState(), 3);
        var box = servo.stepBehaviour;
        box.setValueSettings(host.serverPlayer, new ValueSettings(0, 29), false); // board offset 29 = 30 degrees
        assertEquals(30, servo.getStepDegrees());
        settle(servo);
        assertEquals(-60f, servo.currentAngle, 1e-4, "left 2 x 30");
        box.setValueSettings(host.serverPlayer, new ValueSettings(0, 28), false); // one below the current offset
        assertEquals(29, servo.getStepDegrees());
        // A board value far above range is clamped to 180 degrees.
        box.setValueSettings(host.serverPlayer, new ValueSettings(0, 500), false);
        assertEquals(180, servo.getStepDegrees(), "clamped to 180");
        // Board value 0 formats as 1 degree, which matches the offset-plus-one mapping.
        assertEquals("1" + DEG + "", box.createBoard(host.serverPlayer, null).formatter().format(new ValueSettings(0, 0)).getString());
    }

    @Test
    void goggleTooltipsStressAndSequencedTurn() {
        // Each servo type's stress impact comes from its own config entry.
        assertEquals(Config.servoStressImpact(), BlockStressValues.getImpact(AeroworksBlocks.MECHANICAL_SERVO.get()));
        assertEquals(Config.stepperServoStressImpact(), BlockStressValues.getImpact(AeroworksBlocks.STEPPER_SERVO.get()));

        MechanicalServoBlockEntity servo = mechanical(16);
        power(WIRE, 15);
        host.tick(2);
        // The output (a sequenced consumer) reads the servo's turn: remaining angle over the signed speed.
        var context = output.sequenceContext;
        assertEquals(SequencerInstructions.TURN_ANGLE, context.instruction());
        // The remaining 90 degrees over a signed speed of -16 gives -5.625.
        assertEquals(90 / -16.0, context.relativeValue(), 1e-4);
        settle(servo);
        assertNull(output.sequenceContext, "cleared once the move ends");

        List<String> lines = text(servo);
        assertTrue(lines.contains("tooltip.aeroworks.mechanical_servo.current_angle90.0" + DEG), lines.toString());
        assertTrue(lines.contains("tooltip.aeroworks.mechanical_servo.sweep_range0.0" + DEG + " - 90.0" + DEG + " (tooltip.aeroworks.mechanical_servo.direction_cw)"), lines.toString());
        // The stress line is the impact times the 16 rpm input, with one decimal and an su suffix.
        assertTrue(lines.contains(String.format(java.util.Locale.ROOT, "%.1fsu", Config.servoStressImpact() * 16)), lines.toString());

        motor.setGeneratedSpeed(96);
        assertFalse(text(servo).contains("tooltip.aeroworks.servo.over_speed_line1"), "96 rpm is not over speed");
        // -128 counts as over speed even though 96 does not, so the check goes by size rather than
        // sign.
        motor.setGeneratedSpeed(-128);
        assertTrue(text(servo).contains("tooltip.aeroworks.servo.over_speed_line2"));

        StepperServoBlockEntity stepper = stepper(16);
        // Strength 4 on the south side gives four 15-degree steps, a target of 60.
        power(SERVO.south(), 4);
        settle(stepper);
        lines = text(stepper);
        assertTrue(lines.contains("tooltip.aeroworks.stepper_servo.step_size15" + DEG), lines.toString());
        assertTrue(lines.contains("tooltip.aeroworks.stepper_servo.target_angle60.0" + DEG), lines.toString());
        // South is the left of a player who placed it facing east (looking west).
        assertTrue(lines.contains("tooltip.aeroworks.stepper_servo.signaltooltip.aeroworks.stepper_servo.signal_left (4)"), lines.toString());
    }

    /**
     * Collects the goggle tooltip as plain strings with surrounding whitespace stripped, so
     * assertions can match keys and arguments exactly.
     */
    static List<String> text(KineticBlockEntity be) {
        List<Component> tooltip = new ArrayList<>();
        be.addToGoggleTooltip(tooltip, false);
        return tooltip.stream().map(c -> c.getString().strip()).toList();
    }
}
