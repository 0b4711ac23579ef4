package com.valneren.aeroworks.content.servo;

import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;
import com.simibubi.create.foundation.utility.ServerSpeedProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.ticks.TickPriority;

/**
 * A split shaft that turns its output toward a target angle given by a subclass
 * rather than spinning freely.
 */
public abstract class AbstractServoBlockEntity extends SplitShaftBlockEntity {

    /**
     * Output faces turn at the current modifier; the source face is passed through unscaled.
     */
    public float getRotationSpeedModifier(Direction face) {
        // Without a source every face, including outputs, reports 1.
        return hasSource() && face != getSourceFacing() ? previousModifier : 1;
    }

    protected static final float AT_TARGET_EPSILON = 0.01f;
    protected static final float MODIFIER_EPSILON = 0.0001f;

    protected float currentAngle = 0f;
    protected float target = 0f;
    protected boolean moving = false;
    protected float previousModifier = 0f;

    protected float prevAngle = 0f;

    protected AbstractServoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }


    protected void copySequenceContextFrom(KineticBlockEntity sourceBE) {}

    @Override
    public float calculateStressApplied() {
        // The stress impact is recorded in lastStressApplied as well as being returned.
        float impact = (float) stressImpact();
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public void tick() {
        super.tick();

        if (level.isClientSide) tickClient(); else tickServer();
    }

    private void tickServer() {
        readAndSyncInputs();

        if (!moving) {
            recomputeRestingTarget();
            float delta = computeDelta();
            // Within AT_TARGET_EPSILON the angle snaps onto the target exactly, so float drift
            // never builds up over many small moves.
            if (Math.abs(delta) <= AT_TARGET_EPSILON) {
                currentAngle = target;
                setOutputModifier(0f);
            } else if (getSpeed() == 0f) { // Do not start a move on a stalled shaft.
                setOutputModifier(0f);
            } else {
                startMove(delta);
            }
            return;
        }

        tickActiveMove();
    }

    private void startMove(float delta) {
        float angleSign = Math.signum(delta);
        moving = true;
        updateSequenceContext(delta, angleSign);
        previousModifier = computeModifier(angleSign);
        refreshKineticGraph();
        sendData();
    }

    private void tickActiveMove() {
        // A stalled source aborts the move where it stands.
        if (getSpeed() == 0f) {
            abortMove();
            return;
        }

        float delta = computeDelta();

        if (Math.abs(delta) <= AT_TARGET_EPSILON) {
            finishMove();
            return;
        }

        float angleSign = Math.signum(delta);
        float modifier = computeModifier(angleSign);
        // The graph is only rebuilt when the modifier actually changes, for example a reversal
        // from +1 to -1, because every rebuild detaches the block from the network.
        if (Math.abs(modifier - previousModifier) >= MODIFIER_EPSILON) {
            updateSequenceContext(delta, angleSign);
            setOutputModifier(modifier);
        }

        // The angle advanced per tick follows the source speed.
        float step = Math.abs(KineticBlockEntity.convertToAngular(getSpeed()));

        // When the remaining delta fits inside one step, the angle lands on the target exactly
        // instead of overshooting it and swinging back.
        if (Math.abs(delta) <= step) {
            currentAngle = target;
            finishMove();
        } else {
            currentAngle = wrapAngle(currentAngle + (angleSign * step));
        }
    }

    protected void finishMove() {
        currentAngle = target;
        moving = false;
        // The sequence context is cleared so that attached sequenced components stop following the
        // finished sweep.
        sequenceContext = null;
        sendData();
    }

    protected void abortMove() {
        moving = false;
        sequenceContext = null;
        // After an abort the target becomes the angle where the servo stopped, so the output stays
        // put until the resting target is recomputed on a later idle tick.
        target = currentAngle;
        setOutputModifier(0f);
        sendData();
    }

    protected void setOutputModifier(float modifier) {
        if (Math.abs(modifier - previousModifier) < MODIFIER_EPSILON) return;
        previousModifier = modifier;
        refreshKineticGraph();
    }

    protected void refreshKineticGraph() {
        // Detaches from the network and schedules a block tick so it re-propagates
        // with the new modifier.
        RotationPropagator.handleRemoved(level, worldPosition, this);
        // The one-tick delay at EXTREMELY_HIGH priority makes the block re-propagate on the very
        // next tick, ahead of ordinary scheduled ticks.
        level.scheduleTick(worldPosition, getBlockState().getBlock(), 1, TickPriority.EXTREMELY_HIGH);
    }

    // Advertises the sweep as a turn-angle instruction so attached sequenced
    // components can track it; cleared when there is no movement.
    protected void updateSequenceContext(float delta, float angleSign) {
        float modifierSign = Math.signum(computeModifier(angleSign));
        float effectiveMagnitude = Math.abs(getTheoreticalSpeed());
        // A zero sign or zero speed would turn the division into a zero or an infinity, so the
        // context is cleared in that case.
        if (angleSign == 0f || modifierSign == 0f || effectiveMagnitude == 0f) {
            sequenceContext = null;
        } else {
            // The instruction value is the remaining angle over the signed theoretical speed. For
            // a delta of 45 at speed 16 with modifier -1, this gives 45 / -16 = -2.8125.
            sequenceContext = new SequencedGearshiftBlockEntity.SequenceContext(
                SequencerInstructions.TURN_ANGLE,
                Math.abs(delta) / (effectiveMagnitude * modifierSign)
            );
        }
    }

    private void tickClient() {
        prevAngle = currentAngle;
        tickClientExtras();
        if (!moving) return;

        float delta = computeDelta();
        // On the client the step is scaled by the measured server speed, so the predicted motion
        // keeps pace with server ticks when the server runs slowly.
        float step = Math.abs(KineticBlockEntity.convertToAngular(getSpeed())) * ServerSpeedProvider.get();
        if (step == 0) return;

        if (Math.abs(delta) <= step) {
            currentAngle = target;
        } else {
            currentAngle = wrapAngle(currentAngle + (Math.signum(delta) * step));
        }
    }

    /** The output's rotation as it moves toward the target: +1 or -1, 0 to stop. */
    protected float computeModifier(float angleSign) {
        if (angleSign == 0f || !hasSource() || getSpeed() == 0f) return 0f;
        // The output turns opposite to the source sign times the direction of travel. With a
        // positive source and a positive delta, the result is -1.
        return Math.signum(getSpeed()) * -angleSign;
    }

    /** The output's impact on the network while rotating. */
    protected abstract double stressImpact();

    /** Reads inputs from the world, syncing any that changed. */
    protected abstract void readAndSyncInputs();

    /** Writes {@link #target} for the current inputs. */
    protected abstract void recomputeRestingTarget();

    /** The signed delta to {@link #target} along the computed direction. */
    protected abstract float computeDelta();

    /** Wraps an angle into the subclass's angle range. */
    protected float wrapAngle(float angle) { return angle; }

    /** The signed delta for interpolated rendering. */
    protected float interpolatedDelta(float from, float to) { return to - from; }

    /** Client-tick hook for subclass visuals (signal smoothing, etc.). */
    protected void tickClientExtras() {}

    protected void readExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {}

    protected void writeExtras(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {}

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        // The angle from before the read is kept so that a client sync can interpolate from where
        // the render last was instead of jumping.
        float previousAngle = currentAngle;
        readExtras(compound, registries, clientPacket);
        currentAngle = compound.getFloat("CurrentAngle");
        target = compound.getFloat("Target");
        moving = compound.getBoolean("Moving");
        previousModifier = compound.getFloat("PreviousModifier");
        super.read(compound, registries, clientPacket);

        // For a save load there is no earlier frame to blend from, so prevAngle is set equal to
        // the loaded angle.
        prevAngle = clientPacket ? previousAngle : currentAngle;
    }

    @Override
    public void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        writeExtras(compound, registries, clientPacket);
        compound.putFloat("CurrentAngle", currentAngle);
        compound.putFloat("Target", target);
        compound.putBoolean("Moving", moving);
        compound.putFloat("PreviousModifier", previousModifier);
        super.write(compound, registries, clientPacket);
    }

    /** The angle at partial tick {@code partialTicks}, interpolated with {@link #interpolatedDelta}. */
    public float getInterpolatedAngle(float partialTicks) {
        return wrapAngle(prevAngle + (interpolatedDelta(prevAngle, currentAngle) * partialTicks));
    }

    /** Snaps the angle to {@code angle} for rendering. */
    public void setSweepAngle(float angle) {
        prevAngle = currentAngle;
        currentAngle = wrapAngle(angle);
    }
}
