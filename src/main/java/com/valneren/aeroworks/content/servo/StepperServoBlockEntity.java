/*
 * Turns redstone strength on two side faces into a stepper servo's target angle. readAndSyncInputs
 * reads both signals and syncs them to clients only when they change. recomputeRestingTarget then
 * multiplies the active side's sign, its strength and the configured step size. The step size
 * lives in a scroll behaviour created in addBehaviours, and changing it on the server aborts a
 * running move. Signals are saved and synced under fixed NBT keys, smoothed on the client into
 * 0..1 lamp fractions, and summarized in the goggle tooltip.
 */
package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.Config;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stepper servo block entity. During a turn the render angle is deferred to
 * {@link AbstractServoBlockEntity#getInterpolatedAngle(float)}, while the lamps
 * animate continuously toward the latched signal (even mid-turn, where they
 * can't be a function of rotation progress).
 */
public class StepperServoBlockEntity extends AbstractServoBlockEntity {
    /**
     * Bounds and default of the step size in whole degrees, handed to the step behaviour.
     */
    public static final int MIN_STEP_DEGREES = 1;
    public static final int MAX_STEP_DEGREES = 180;
    public static final int DEFAULT_STEP_DEGREES = 15;

    /**
     * Rate handed to the exponential chaser that moves the lamp values toward their targets.
     */
    private static final float INDICATOR_CHASE_RATE = 0.5f;

    /**
     * Latest raw redstone strengths as read from the neighbours; these are saved and synced.
     */
    private int leftSignal = 0;
    private int rightSignal = 0;
    /**
     * Client-side smoothed copies, stored as fractions of full strength.
     */
    private final LerpedFloat clientLeftSignal = LerpedFloat.linear();
    private final LerpedFloat clientRightSignal = LerpedFloat.linear();
    /**
     * Stays false until the lerped values have been snapped once, so the first client tick does
     * not animate up from zero.
     */
    private boolean clientSignalsInitialized = false;

    protected StepperServoStepValueBehaviour stepBehaviour;

    public StepperServoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        stepBehaviour = new StepperServoStepValueBehaviour(
                Component.translatable("gui.aeroworks.stepper_servo.step_size"),
                Component.translatable("gui.aeroworks.stepper_servo.degrees_label"),
                this,
                new StepperServoStepSlot(),
                MIN_STEP_DEGREES,
                MAX_STEP_DEGREES,
                DEFAULT_STEP_DEGREES,
                ServoTooltips::formatStep);
        stepBehaviour.withCallback(this::onStepChanged);
        behaviours.add(stepBehaviour);
    }

    public int getStepDegrees() {
        // stepBehaviour is null until addBehaviours runs; the default keeps the target computable
        // before that.
        return stepBehaviour == null ? DEFAULT_STEP_DEGREES : stepBehaviour.getValue();
    }

    public int getLeftSignal() {
        return leftSignal;
    }

    public int getRightSignal() {
        return rightSignal;
    }

    public SignalSide getSignalSide() {
        // Both sides powered is its own case and takes precedence over either side alone.
        if (leftSignal > 0 && rightSignal > 0)
            return SignalSide.BOTH;
        if (rightSignal > 0)
            return SignalSide.RIGHT;
        if (leftSignal > 0)
            return SignalSide.LEFT;
        return SignalSide.NONE;
    }

    public int getActiveSignalStrength() {
        // Only a single powered side yields a strength; NONE and BOTH give 0.
        return switch (getSignalSide()) {
            case RIGHT -> rightSignal;
            case LEFT -> leftSignal;
            default -> 0;
        };
    }

    public float clientLeftSignalAt(float partialTicks) {
        return clientLeftSignal.getValue(partialTicks);
    }

    public float clientRightSignalAt(float partialTicks) {
        return clientRightSignal.getValue(partialTicks);
    }

    public void setSignalDisplay(int left, int right) {
        this.leftSignal = left;
        this.rightSignal = right;
        // startWithValue sets the value with no animation, and the flag keeps tickClientExtras
        // from snapping a second time.
        clientLeftSignal.startWithValue(left / 15f);
        clientRightSignal.startWithValue(right / 15f);
        this.clientSignalsInitialized = true;
    }

    private void onStepChanged(int newStep) {
        // Step changes act only on the server side.
        if (level == null || level.isClientSide)
            return;
        // A running move is aborted when the step changes.
        if (moving)
            abortMove();
    }

    @Override
    protected double stressImpact() {
        return Config.stepperServoStressImpact();
    }

    @Override
    protected void readAndSyncInputs() {
        Direction facing = getBlockState().getValue(StepperServoBlock.ORIENTATION);
        // Right and left are the faces clockwise and counterclockwise of ORIENTATION; e.g. with
        // NORTH, right is read from EAST and left from WEST.
        int newRight = readFaceSignal(facing.getClockWise());
        int newLeft = readFaceSignal(facing.getCounterClockWise());
        // sendData runs only when a value actually changed, not on every call.
        if (newLeft != leftSignal || newRight != rightSignal) {
            this.leftSignal = newLeft;
            this.rightSignal = newRight;
            sendData();
        }
    }

    @Override
    protected void recomputeRestingTarget() {
        SignalSide side = getSignalSide();

        // With both sides powered, the previous target is kept unchanged.
        if (side == SignalSide.BOTH)
            return;

        // E.g. RIGHT at strength 4 with a 15° step gives 1·4·15 = 60°, and LEFT at 3 gives -45°.
        // NONE gives 0 because both its sign and its strength are 0.
        this.target = side.sign() * getActiveSignalStrength() * getStepDegrees();
    }

    @Override
    protected float computeDelta() {
        // The delta is the full remaining distance, not one step; e.g. target 60 and current 45
        // give 15.
        return target - currentAngle;
    }

    @Override
    protected void tickClientExtras() {
        // Dividing by 15, the top redstone strength, gives lamp fractions in 0..1; e.g. strength 6
        // gives 0.4.
        float leftTarget = leftSignal / 15f;
        float rightTarget = rightSignal / 15f;
        if (!clientSignalsInitialized) {
            clientLeftSignal.startWithValue(leftTarget);
            clientRightSignal.startWithValue(rightTarget);
            clientSignalsInitialized = true;
        }
        // chase sets the goal and tickChaser advances it by one tick.
        clientLeftSignal.chase(leftTarget, INDICATOR_CHASE_RATE, LerpedFloat.Chaser.EXP);
        clientLeftSignal.tickChaser();
        clientRightSignal.chase(rightTarget, INDICATOR_CHASE_RATE, LerpedFloat.Chaser.EXP);
        clientRightSignal.tickChaser();
    }

    private int readFaceSignal(Direction outputSide) {
        // Asks the neighbour in outputSide for the signal it emits in that same direction, the
        // usual vanilla pattern for reading an adjacent power source.
        return level.getSignal(worldPosition.relative(outputSide), outputSide);
    }

    @Override
    protected void readExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        // getInt returns 0 for a missing key, so an empty tag reads as unpowered; the same keys
        // serve saves and client packets.
        leftSignal = compound.getInt("LeftSignal");
        rightSignal = compound.getInt("RightSignal");
    }

    @Override
    protected void writeExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putInt("LeftSignal", leftSignal);
        compound.putInt("RightSignal", rightSignal);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The rows are the header, step size, current and target angle, the signal line and an
        // optional over-speed warning; a blank line then precedes the base class's lines.
        tooltip.add(Component.literal(ServoTooltips.HEADER_INDENT)
                .append(Component.translatable("tooltip.aeroworks.stepper_servo.header").withStyle(ChatFormatting.WHITE)));
        tooltip.add(Component.literal(ServoTooltips.ROW_INDENT)
                .append(Component.translatable("tooltip.aeroworks.stepper_servo.step_size").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(ServoTooltips.formatStep(getStepDegrees())).withStyle(ChatFormatting.AQUA)));
        tooltip.add(ServoTooltips.angleLine("tooltip.aeroworks.stepper_servo.current_angle", currentAngle));
        tooltip.add(ServoTooltips.angleLine("tooltip.aeroworks.stepper_servo.target_angle", target));

        SignalSide side = getSignalSide();
        String signalKey = switch (side) {
            case RIGHT -> "tooltip.aeroworks.stepper_servo.signal_left";
            case LEFT -> "tooltip.aeroworks.stepper_servo.signal_right";
            case NONE -> "tooltip.aeroworks.stepper_servo.signal_none";
            case BOTH -> "tooltip.aeroworks.stepper_servo.signal_both";
        };
        ChatFormatting signalColor = switch (side) {
            // Left is shown red, right green, and NONE or BOTH white.
            case LEFT -> ChatFormatting.RED;
            case RIGHT -> ChatFormatting.GREEN;
            default -> ChatFormatting.WHITE;
        };
        MutableComponent signalLine = Component.literal(ServoTooltips.ROW_INDENT)
                .append(Component.translatable("tooltip.aeroworks.stepper_servo.signal").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(signalKey).withStyle(signalColor));
        // Strength is appended only for a single powered side, where getActiveSignalStrength is
        // nonzero.
        if (side == SignalSide.LEFT || side == SignalSide.RIGHT)
            signalLine.append(Component.literal(" (" + getActiveSignalStrength() + ")"));
        tooltip.add(signalLine);
        ServoTooltips.appendOverSpeedWarning(tooltip, getSpeed());
        tooltip.add(Component.empty());
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }
}
