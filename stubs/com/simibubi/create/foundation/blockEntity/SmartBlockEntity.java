// Stand-in for Create's SmartBlockEntity: a block entity with behaviours, first-tick initialize, lazy ticks,
// NBT split into write/read(clientPacket) for saves and client syncs, and sendData to push a sync.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {

    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean unloaded;
    private boolean invalidated;
    /**
     * Fixed here; Create's block entities can change it through setLazyTickRate.
     */
    private final int lazyTickRate = 10;
    private int lazyTickCounter = 10;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour b : list) behaviours.put(b.getType(), b);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs once on the first tick in a level, before the first tick's behaviours. */
    public void initialize() {
        forEachBehaviour(BlockEntityBehaviour::initialize);
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
            forEachBehaviour(BlockEntityBehaviour::lazyTick);
        }
        forEachBehaviour(BlockEntityBehaviour::tick);
    }

    public void lazyTick() {
    }

    // ---- NBT ----

    /** Writes the data; clientPacket is true for the sync to the client, false for saving. */
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(b -> b.write(tag, registries, clientPacket));
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(b -> b.read(tag, registries, clientPacket));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    /** Sends the client sync (server side only). */
    public void sendData() {
        // With no getUpdatePacket override this update carries no block entity data, unlike
        // Create, which sends its client write.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2 | 4 | 16);
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    public HolderGetter<Block> blockHolderGetter() {
        // Always the built-in registry; Create's version prefers the level's lookup when a level
        // is set.
        return BuiltInRegistries.BLOCK;
    }

    // ---- lifecycle ----

    /** True once the chunk holding this block entity unloaded (as opposed to the block being removed). */
    public boolean isChunkUnloaded() {
        return unloaded;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (!unloaded) remove();
        if (!invalidated) {
            invalidated = true;
            invalidate();
        }
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        unloaded = false;
        invalidated = false;
    }

    /** The block entity leaves the level (removed or unloaded): behaviours unload. */
    public void invalidate() {
        forEachBehaviour(BlockEntityBehaviour::unload);
    }

    /** The block entity was removed from the world (not unloaded). */
    public void remove() {
    }

    // ---- behaviours ----

    public void forEachBehaviour(Consumer<BlockEntityBehaviour> action) {
        for (BlockEntityBehaviour b : new ArrayList<>(behaviours.values())) action.accept(b);
    }
}
