/*
 * On the server, just before the console's pushNetworkIfChanged runs, sends each channel whose
 * strength differs from the last published value to DriveBySableBridge. A per-entity
 * ChannelPublishDiff records what has been published. Before transmitters are rebuilt the record
 * and the bridge entry for this position are both cleared, and when the entity is invalidated the
 * bridge entry is cleared as well. Client-side calls do nothing.
 */
package com.valneren.aeroworks.foundation.mixin.compat.drivebysable;

import com.valneren.aeroworks.compat.ChannelPublishDiff;
import com.valneren.aeroworks.compat.drivebysable.DriveBySableBridge;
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
 * Publishes this console's changed channels onto the DriveBySable cable network on the server,
 * and clears them on rebuild and invalidation.
 */
@Mixin(ConsoleBlockEntity.class)
public abstract class ConsoleBlockEntityCableMixin extends SmartBlockEntity {

    @Unique
    private final ChannelPublishDiff aeroworks$cablePublished = new ChannelPublishDiff();

    /**
     * Needed only to extend SmartBlockEntity; a mixin class is merged into ConsoleBlockEntity and
     * is never constructed itself.
     */
    private ConsoleBlockEntityCableMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Inject(method = "pushNetworkIfChanged", at = @At("HEAD"))
    private void aeroworks$publishToCable(CallbackInfo ci) {
        Level level = this.getLevel();
        if (level == null || level.isClientSide) return;
        // Cast through Object because the compiler sees the mixin type, while at runtime this is
        // the console entity.
        ConsoleBlockEntity self = (ConsoleBlockEntity) (Object) this;
        aeroworks$cablePublished.forEachChanged(self,
            (channel, strength) -> DriveBySableBridge.publish(level, this.getBlockPos(), channel, strength));
    }

    @Inject(method = "rebuildTransmitters", at = @At("HEAD"))
    private void aeroworks$clearOnRebuild(CallbackInfo ci) {
        Level level = this.getLevel();
        // Skips a bridge clear for consoles that have published nothing since the last reset.
        if (level == null || level.isClientSide || aeroworks$cablePublished.isEmpty()) return;
        aeroworks$cablePublished.clear();
        DriveBySableBridge.clear(level, this.getBlockPos());
    }

    @Inject(method = "invalidate", at = @At("HEAD"))
    private void aeroworks$clearCable(CallbackInfo ci) {
        // When invalidation comes from a chunk unload, channels stay on the cable network; only
        // other invalidations clear them.
        if (this.isChunkUnloaded()) return;
        Level level = this.getLevel();
        if (level == null || level.isClientSide) return;
        DriveBySableBridge.clear(level, this.getBlockPos());
    }
}
