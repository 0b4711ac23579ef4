// Stand-in for Create's KineticBlockEntity: a smart block entity turning at a speed taken from a source neighbour
// (or generated), with its network id, stress impact, sequenced-turn context and goggle tooltip.
package com.simibubi.create.content.kinetics.base;

import java.util.List;
import java.util.Locale;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {

    protected float speed;
    protected BlockPos source;
    public Long network;
    protected boolean overStressed;
    protected float lastStressApplied;
    public SequencedGearshiftBlockEntity.SequenceContext sequenceContext;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Joins the kinetic network on the first tick (server). */
    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) attachKinetics();
    }

    /** Removed from the world: neighbours driven through this block stop. */
    @Override
    public void remove() {
        if (level != null && !level.isClientSide) detachKinetics();
        super.remove();
    }

    // ---- speed ----

    /** The speed this block turns at (rpm); 0 when the network is overstressed. */
    public float getSpeed() {
        return overStressed ? 0 : getTheoreticalSpeed();
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Speed this block makes on its own (generators); 0 for consumers. */
    public float getGeneratedSpeed() {
        return 0;
    }

    public boolean isSource() {
        return getGeneratedSpeed() != 0;
    }

    public void onSpeedChanged(float previousSpeed) {
    }

    // ---- source and network ----

    public boolean hasSource() {
        return source != null;
    }

    public BlockPos getSource() {
        return source;
    }

    /** Takes rotation from the block at sourcePos: its network and its sequenced-turn context. */
    public void setSource(BlockPos sourcePos) {
        this.source = sourcePos;
        if (level != null && level.getBlockEntity(sourcePos) instanceof KineticBlockEntity sourceBE) {
            network = sourceBE.network;
            copySequenceContextFrom(sourceBE);
        }
    }

    /**
     * Create calls onSpeedChanged here every time, using getSpeed, which is 0 while overstressed.
     * This stub calls it only when the stored speed was not already 0.
     */
    public void removeSource() {
        float prev = speed;
        source = null;
        network = null;
        speed = 0;
        sequenceContext = null;
        if (prev != 0) onSpeedChanged(prev);
    }

    protected void copySequenceContextFrom(KineticBlockEntity sourceBE) {
        sequenceContext = sourceBE.sequenceContext;
    }

    /**
     * In this stub this only stores the id, whereas Create also leaves the old kinetic network,
     * joins the new one and updates its stress and capacity.
     */
    public void setNetwork(Long network) {
        this.network = network;
    }

    public void attachKinetics() {
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    public void detachKinetics() {
        RotationPropagator.handleRemoved(level, worldPosition, this);
    }

    // ---- stress ----

    public float calculateStressApplied() {
        float impact = (float) BlockStressValues.getImpact(getBlockState().getBlock());
        this.lastStressApplied = impact;
        return impact;
    }

    /** Lines for the engineer's goggles; true when any were added. */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float stressAtBase = calculateStressApplied();
        if (stressAtBase == 0) return false;
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.goggles.kinetic_stats")));
        tooltip.add(Component.literal("    ").append(Component.translatable("create.tooltip.stressImpact")
                .withStyle(ChatFormatting.GRAY)));
        float stressTotal = stressAtBase * Math.abs(getTheoreticalSpeed());
        tooltip.add(Component.literal("     ").append(Component.literal(String.format(Locale.ROOT, "%.1fsu", stressTotal))
                .withStyle(ChatFormatting.AQUA)));
        return true;
    }

    // ---- NBT ----

    @Override
    public void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putFloat("Speed", speed);
        if (source != null) compound.put("Source", NbtUtils.writeBlockPos(source));
        if (network != null) compound.putLong("Network", network);
        if (overStressed) compound.putBoolean("Overstressed", true);
        if (sequenceContext != null) compound.put("Sequence", sequenceContext.serializeNBT());
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        float prev = speed;
        speed = compound.getFloat("Speed");
        source = NbtUtils.readBlockPos(compound, "Source").orElse(null);
        network = compound.contains("Network") ? compound.getLong("Network") : null;
        overStressed = compound.getBoolean("Overstressed");
        sequenceContext = compound.contains("Sequence")
                ? SequencedGearshiftBlockEntity.SequenceContext.fromNBT(compound.getCompound("Sequence")) : null;
        super.read(compound, registries, clientPacket);
        if (clientPacket && prev != speed) onSpeedChanged(prev);
    }

    // ---- conversions ----

    /** Degrees turned per tick at the given rpm. */
    public static float convertToAngular(float speed) {
        return speed * 360 / 60 / 20;
    }
}
