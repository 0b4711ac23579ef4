/*
 * Server-side bridge that publishes a console block entity's channels into DriveByWire's wire
 * network. At the start of each pushNetworkIfChanged, the per-entity ChannelPublishDiff reports
 * the channels whose strength changed, and each is published at this block's position. A
 * transmitter rebuild clears both the diff and the published wire state, so the next push starts
 * from scratch. Invalidation outside a chunk unload clears the wire state only. Every hook returns
 * early on a client level.
 */
package com.valneren.aeroworks.foundation.mixin.compat.drivebywire;

import com.valneren.aeroworks.compat.ChannelPublishDiff;
import com.valneren.aeroworks.compat.drivebywire.DriveByWireBridge;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes the console's output channels into DriveByWire's wire network,
 * sending only the channels that changed since the last push.
 */
@Mixin(ConsoleBlockEntity.class)
public abstract class ConsoleBlockEntityWireMixin extends SmartBlockEntity {

    /**
     * Per-instance record of what was last sent, shared by the push and rebuild hooks. The
     * invalidate hook does not reset it.
     */
    @Unique
    private final ChannelPublishDiff aeroworks$published = new ChannelPublishDiff();

    /**
     * Needed only so the mixin can extend SmartBlockEntity. The inherited getLevel, getBlockPos
     * and isChunkUnloaded calls then resolve against the target console.
     */
    private ConsoleBlockEntityWireMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Inject(method = "pushNetworkIfChanged", at = @At("HEAD"))
    private void aeroworks$publishToWire(CallbackInfo ci) {
        Level level = getLevel();
        if (level == null || level.isClientSide) return;

        // Cast through Object because the compiler treats the mixin as unrelated to
        // ConsoleBlockEntity. At runtime this instance is the console.
        ConsoleBlockEntity console = (ConsoleBlockEntity) (Object) this;
        aeroworks$published.forEachChanged(console, (channel, strength) ->
                DriveByWireBridge.publish(level, getBlockPos(), channel, strength));
    }

    /** Transmitter layout is being rebuilt: drop everything published so far
     *  so the next push re-publishes from scratch. */
    @Inject(method = "rebuildTransmitters", at = @At("HEAD"))
    private void aeroworks$clearOnRebuild(CallbackInfo ci) {
        Level level = getLevel();
        // Skipping when nothing has been published avoids a bridge clear for consoles that never
        // sent anything.
        if (level == null || level.isClientSide || aeroworks$published.isEmpty()) return;
        aeroworks$published.clear();
        DriveByWireBridge.clear(level, getBlockPos());
    }

    @Inject(method = "invalidate", at = @At("HEAD"))
    private void aeroworks$clearWire(CallbackInfo ci) {
        // invalidate also fires on chunk unload, which must leave connections
        // intact.
        if (isChunkUnloaded()) return;
        Level level = getLevel();
        if (level == null || level.isClientSide) return;
        // Clears only the wire state; the diff is left untouched here.
        DriveByWireBridge.clear(level, getBlockPos());
    }
}
