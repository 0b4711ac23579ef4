/*
 * Gives ConsoleBlock DriveBySable's multi-channel source and sub-target endpoint interfaces by
 * forwarding each call, with its level and position, to the static helpers in
 * ConsoleCableEndpoint, so channel lists, cycling and module picking are decided there. The
 * overloads without a sub-target pass null to the same helpers. Console modules answer only as
 * sources, and outlines are built only on the client side.
 */
package com.valneren.aeroworks.foundation.mixin.compat.drivebysable;

import com.valneren.aeroworks.compat.drivebysable.ConsoleCableEndpoint;
import com.valneren.aeroworks.compat.drivebysable.ConsoleCableOutlinesClient;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;

import edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource;
import edn.lakeopossmc.drivebysable.cable.SubTargetCableEndpoint;
import edn.lakeopossmc.drivebysable.util.CableOutlineBox;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Makes {@link ConsoleBlock} a DriveBySable multi-channel cable source with sub-targets,
 * delegating to {@link ConsoleCableEndpoint}.
 */
@Mixin(ConsoleBlock.class)
public abstract class ConsoleBlockCableEndpointMixin
    implements MultiChannelCableSource, SubTargetCableEndpoint {

    /** Same as the sub-target overload with no sub-target. */
    @Override
    public List<String> cable$getChannels(final Level level, final BlockPos pos) {
        return ConsoleCableEndpoint.channels(level, pos, null);
    }

    @Override
    public List<String> cable$getChannels(final Level level, final BlockPos pos, final @Nullable String subTarget) {
        return ConsoleCableEndpoint.channels(level, pos, subTarget);
    }

    @Override
    public @Nullable String cable$nextChannel(final Level level, final BlockPos pos, final String current, final boolean forward) {
        // Null sub-target here, so cycling runs without a selected module; a null result means the
        // helper found no next channel and the caller keeps its current one.
        return ConsoleCableEndpoint.nextChannel(level, pos, null, current, forward);
    }

    @Override
    public @Nullable String cable$nextChannel(final Level level, final BlockPos pos, final @Nullable String subTarget, final String current, final boolean forward) {
        return ConsoleCableEndpoint.nextChannel(level, pos, subTarget, current, forward);
    }

    // ---- SubTargetCableEndpoint ----

    @Override
    public boolean cable$hasSubTargets() { return true; }

    @Override
    public @Nullable String cable$pickSubTarget(final Level level, final BlockPos pos, final Player player) {
        // Same pick helper the client re-selection code calls, so the module found under the
        // player's aim matches on both paths; null when no module is picked.
        return ConsoleCableEndpoint.pickSubTarget(level, pos, player);
    }

    @Override
    public List<String> cable$getSubTargets(final Level level, final BlockPos pos) {
        return ConsoleCableEndpoint.subTargets(level, pos);
    }

    @Override
    public @Nullable String cable$subTargetForChannel(final Level level, final BlockPos pos, final String channel) {
        // Maps a channel back to the module that owns it; nullable when no module carries that
        // channel.
        return ConsoleCableEndpoint.subTargetForChannel(level, pos, channel);
    }

    @Override
    public boolean cable$isSourceSubTarget(final Level level, final BlockPos pos, final String subTarget) {
        // The re-selection mixin calls this same helper, so its source check agrees with the one
        // upstream asks here.
        return ConsoleCableEndpoint.isSource(level, pos, subTarget);
    }

    /** Console sub-targets are never sinks. */
    @Override
    public boolean cable$isSinkSubTarget(final Level level, final BlockPos pos, final String subTarget) {
        return false;
    }

    /**
     * Outline list for the sub-target. Client-side only; on the server this is empty.
     */
    @Override
    public List<CableOutlineBox> cable$getSubTargetOutline(final Level level, final BlockPos pos, final String subTarget) {
        // The side is checked before the client outline helper is reached, so a server call
        // returns an immutable empty list without touching it.
        return !level.isClientSide ? List.of() : ConsoleCableOutlinesClient.outlineFor(level, pos, subTarget);
    }
}
