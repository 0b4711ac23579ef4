/*
 * Turns a redstone signal into a target angle on a configured arc for the base servo's move loop.
 * Each server tick readAndSyncInputs takes the strongest signal from the four faces off the shaft
 * axis and scales it to a fraction from 0 to 1. While no move is running, recomputeRestingTarget
 * maps that fraction onto the arc from startAngle to endAngle in the sweep direction.
 * computeDelta, computeModifier and wrapAngle supply the arc geometry and the output face's
 * orientation to the base class. On the client a chased copy of the fraction drives an indicator,
 * and the sweep settings and fraction are saved and synced through readExtras and writeExtras.
 */
package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.Config;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalServoBlockEntity extends AbstractServoBlockEntity {

    /**
     * A new servo sweeps from 0 to 90 degrees clockwise until a config is applied or read from
     * NBT.
     */
    private float startAngle = 0f;
    private float endAngle = 90f;
    private SweepDirection direction = SweepDirection.CW;

    /**
     * Strongest signal divided by 15, so it runs from 0 to 1; a signal of 6 gives 0.4.
     */
    private float signalFraction = 0f;
    private final LerpedFloat clientSignal = LerpedFloat.linear();
    /**
     * Lets the first client tick snap the indicator to the synced fraction instead of chasing up
     * from 0.
     */
    private boolean clientSignalInitialized = false;

    /**
     * Chase speed of the client-side signal indicator toward the current signal.
     */
    private static final float INDICATOR_CHASE_RATE = 0.5f;

    public MechanicalServoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getStartAngle() { return startAngle; }
    public float getEndAngle() { return endAngle; }
    public SweepDirection getDirection() { return direction; }

    // interrupt a move in progress
    public void applyConfig(float newStart, float newEnd, SweepDirection newDirection) {
        // Only the server aborts; abortMove pins target to currentAngle and zeroes the output, so
        // the next tick recomputes the target on the new arc.
        if (level != null && !level.isClientSide && moving) abortMove();

        startAngle = SweepDirection.wrap(newStart);
        endAngle = SweepDirection.wrap(newEnd);
        direction = newDirection;
        notifyUpdate();
    }

    @Override
    protected double stressImpact() {
        return Config.servoStressImpact();
    }

    @Override
    protected void readAndSyncInputs() {
        // Signal levels are integers, so equal levels give bit-identical fractions and the exact
        // comparison only syncs on a real change.
        float newFraction = readSignal() / 15f;
        if (newFraction != signalFraction) {
            signalFraction = newFraction;
            sendData();
        }
    }

    @Override
    protected void recomputeRestingTarget() {
        target = direction.arcLerp(signalFraction, startAngle, endAngle);
    }

    @Override
    protected float computeDelta() {
        // On the arc, follow the configured direction; once off the arc,
        // take the shortest route back.
        if (direction.onArc(currentAngle, startAngle, endAngle)) {
            // On the arc, the delta is measured along the configured direction, with startAngle as
            // the arc's reference point.
            return direction.signedArcDelta(currentAngle, target, startAngle);
        }
        return SweepDirection.shortestSigned(currentAngle, target);
    }

    @Override
    protected float wrapAngle(float angle) { return SweepDirection.wrap(angle); }

    @Override
    protected float interpolatedDelta(float from, float to) {
        // Rendering interpolates by the shortest signed difference, so a frame that crosses the
        // wrap point takes the short way across it.
        return SweepDirection.shortestSigned(from, to);
    }

    @Override
    public float getInterpolatedAngle(float partialTicks) {
        // Applies the same face sign as computeModifier, so the drawn turn matches the kinetic
        // output's direction.
        return outputFaceSign() * super.getInterpolatedAngle(partialTicks);
    }

    @Override
    protected float computeModifier(float angleSign) {
        // Example: speed 32 and angleSign +1 give -1 from the base class; an output face on the
        // negative axis direction flips it to +1.
        return outputFaceSign() * super.computeModifier(angleSign);
    }

    /**
     * +1 when the output face (opposite the source) points along the positive
     * axis direction, -1 otherwise; +1 without a source.
     */
    private float outputFaceSign() {
        // With no source the base computeModifier already returns 0, so this value only affects
        // rendering.
        if (!hasSource()) return 1f;
        return getSourceFacing().getOpposite().getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? 1f : -1f;
    }

    @Override
    protected void tickClientExtras() {
        if (!clientSignalInitialized) {
            clientSignal.startWithValue(signalFraction);
            clientSignalInitialized = true;
        }
        // Exponential chase at rate 0.5; the renderer reads the value through clientSignalAt.
        clientSignal.chase(signalFraction, INDICATOR_CHASE_RATE, LerpedFloat.Chaser.EXP);
        clientSignal.tickChaser();
    }

    private int readSignal() {
        // Both faces on the shaft axis are skipped, so exactly four neighbours are read.
        Direction.Axis axis = getBlockState().getValue(MechanicalServoBlock.AXIS);
        int max = 0;

        // Ask every face except the two on the shaft axis.
        for (Direction face : Direction.values()) {
            if (face.getAxis() == axis) continue;
            int sig = level.getSignal(worldPosition.relative(face), face);
            if (sig > max) max = sig;
        }

        return max;
    }

    @Override
    protected void readExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        startAngle = compound.getFloat("StartAngle");
        endAngle = compound.getFloat("EndAngle");
        // Stored as a boolean, matching the packet encoding: true means CCW, otherwise CW.
        direction = compound.getBoolean("DirectionCCW") ? SweepDirection.CCW : SweepDirection.CW;
        signalFraction = compound.getFloat("SignalFraction");
    }

    @Override
    protected void writeExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putFloat("StartAngle", startAngle);
        compound.putFloat("EndAngle", endAngle);
        compound.putBoolean("DirectionCCW", direction == SweepDirection.CCW);
        compound.putFloat("SignalFraction", signalFraction);
    }

    /** The indicator's chased fraction at {@code partialTicks}, for the renderer. */
    public float clientSignalAt(float partialTicks) {
        return clientSignal.getValue(partialTicks);
    }

    /** Sets the signal fraction and snaps the client indicator to it. */
    public void setSignalDisplay(float fraction) {
        // Also marks the indicator as initialized, so tickClientExtras will not overwrite this
        // snap.
        signalFraction = fraction;
        clientSignal.startWithValue(fraction);
        clientSignalInitialized = true;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal(ServoTooltips.HEADER_INDENT)
                .append(Component.translatable("tooltip.aeroworks.mechanical_servo.header").withStyle(ChatFormatting.WHITE)));

        tooltip.add(ServoTooltips.angleLine("tooltip.aeroworks.mechanical_servo.current_angle", currentAngle));
        tooltip.add(ServoTooltips.angleLine("tooltip.aeroworks.mechanical_servo.target_angle", target));
        tooltip.add(Component.literal(ServoTooltips.ROW_INDENT)
                .append(Component.translatable("tooltip.aeroworks.mechanical_servo.sweep_range").withStyle(ChatFormatting.GRAY))
                .append(ServoTooltips.degreeText(startAngle).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" - "))
                .append(ServoTooltips.degreeText(endAngle).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" ("))
                .append(Component.translatable(direction.translationKey()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(")")));

        ServoTooltips.appendOverSpeedWarning(tooltip, getSpeed());
        tooltip.add(Component.empty());

        // The base class appends its kinetic lines below the servo's rows; true is returned in
        // every case.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

}
