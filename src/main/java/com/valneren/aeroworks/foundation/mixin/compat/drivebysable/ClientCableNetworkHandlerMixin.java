package com.valneren.aeroworks.foundation.mixin.compat.drivebysable;

import com.valneren.aeroworks.compat.drivebysable.ConsoleCableEndpoint;
import com.valneren.aeroworks.compat.drivebysable.ConsoleCableOutlinesClient;
import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.SocketPlacementClient;

import edn.lakeopossmc.drivebysable.client.ClientCableNetworkHandler;
import edn.lakeopossmc.drivebysable.items.CableItem;

import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Console interactions in DriveBySable's client cable network handler.
 *
 * <p>Re-selects a console source when a source is already held and a console source is clicked,
 * cycles console channels, and draws console module outlines and pick hints.
 */
@Mixin(ClientCableNetworkHandler.class)
public abstract class ClientCableNetworkHandlerMixin {

    @Shadow private static BlockPos selectedSource;
    @Shadow private static String selectedSourceModule;
    @Shadow private static String currentChannel;
    @Shadow @Final private static Map<BlockPos, Map<String, Integer>> moduleOutlines;

    /**
     * Shadow stubs throw if the mixin is not applied, so a mismatch fails at once.
     */
    @Shadow private static void clearArmedSink() { throw new AssertionError(); }
    @Shadow private static boolean hasConnections(final BlockPos pos) { throw new AssertionError(); }
    @Shadow private static void syncManager() { throw new AssertionError(); }
    @Shadow private static void changeChannel(final Block source, final boolean forward) { throw new AssertionError(); }

    @Inject(method = "handleCableUse", at = @At("HEAD"), cancellable = true)
    private static void aeroworks$reselectOnCableUse(
        final Player player, final ItemStack heldItem, final Level level,
        final BlockPos pos, final Direction face, final CallbackInfoReturnable<Boolean> cir) {
        // A cable click runs the console re-selection before upstream's own handling.
        aeroworks$reselectConsoleSource(player, level, pos, cir);
    }

    @Inject(method = "handleCutterUse", at = @At("HEAD"), cancellable = true)
    private static void aeroworks$reselectOnCutterUse(
        final Player player, final Level level, final BlockPos pos, final Direction face,
        final CallbackInfoReturnable<Boolean> cir) {
        // Only take the click when the block has connections; otherwise upstream handles it.
        if (!hasConnections(pos)) return;
        aeroworks$reselectConsoleSource(player, level, pos, cir);
    }

    /**
     * When a source is already held and the player clicks a console, moves the selection to the
     * picked console source. Leaves upstream to run unless that pick is a different source.
     */
    @Unique
    private static void aeroworks$reselectConsoleSource(
        final Player player, final Level level, final BlockPos pos,
        final CallbackInfoReturnable<Boolean> cir) {
        // Only applies while a source is already held; the first pick stays with upstream.
        if (selectedSource == null) return;
        if (ConsoleCableEndpoint.consoleAt(level, pos) == null) return;
        // A null sub-target means the player aimed at no pickable part of the console.
        final String sub = ConsoleCableEndpoint.pickSubTarget(level, pos, player);
        if (sub == null) return;
        // Already holding exactly this one: leave it to upstream.
        if (selectedSource.equals(pos) && Objects.equals(selectedSourceModule, sub)) return;
        // Only sources can be re-selected.
        if (!ConsoleCableEndpoint.isSource(level, pos, sub)) return;

        // The position is stored as immutable because a mutable click position could change after
        // it is held as the selection.
        selectedSource = pos.immutable();
        selectedSourceModule = sub;
        // Order matters: the sink is disarmed first, then the channel is advanced for the new
        // source, then the manager is synced with the finished state.
        clearArmedSink();
        // This call goes through the changeChannel hook below, so console sources get their
        // console channel list.
        changeChannel(level.getBlockState(pos).getBlock(), true);
        syncManager();
        // Returning true cancels upstream and marks the click as handled.
        cir.setReturnValue(true);
    }

    /**
     * Channel cycling for console sources. Non-console sources fall through to upstream.
     */
    @Inject(method = "changeChannel", at = @At("HEAD"), cancellable = true)
    private static void aeroworks$cycleConsoleChannels(
        final Block source, final boolean forward, final CallbackInfo ci) {
        // Only console blocks are intercepted; every other block keeps upstream cycling.
        if (!(source instanceof ConsoleBlock)) return;
        ConsoleBlockEntity console = aeroworks$selectedConsole();
        // Only intercept when the selected source resolves to a console.
        if (console == null) return;
        final String next = ConsoleCableEndpoint.nextChannel(
            console.getLevel(), selectedSource, selectedSourceModule, currentChannel, forward);
        // A null next channel means no console channel was found, so upstream cycling runs
        // instead.
        if (next == null) return;
        currentChannel = next;
        final var player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(
            Component.translatable("drivebysable.cable.channel.selected",
                ConsoleWireChannels.label(console, next)), true);
        // Cancelling stops upstream from also advancing or announcing the channel.
        ci.cancel();
    }

    /**
     * End of client tick: shows outlines for the console modules in {@code moduleOutlines}, the
     * selected source with the wire-source outline and the rest in their colour, then pick hints.
     */
    @Inject(method = "onClientTick", at = @At("TAIL"))
    private static void aeroworks$drawConsoleOutlines(final ClientTickEvent.Post event, final CallbackInfo ci) {
        final Level level = Minecraft.getInstance().level;
        if (level == null) return;
        // Entries whose position is no longer a console are skipped, not removed from the map.
        moduleOutlines.forEach((pos, modules) -> {
            if (!(level.getBlockEntity(pos) instanceof ConsoleBlockEntity console)) return;
            modules.forEach((sub, color) -> {
                var target = ConsoleCableEndpoint.parseTarget(console, sub);
                if (target == null) return;
                // The held source is drawn with the wire-source outline instead of its stored
                // colour.
                if (pos.equals(selectedSource) && Objects.equals(sub, selectedSourceModule)) {
                    SocketPlacementClient.showWireSourceOutline(console, target.socket(), target.subPath());
                } else {
                    SocketPlacementClient.showModuleOutline(console, target.socket(), target.subPath(), color);
                }
            });
        });
        aeroworks$showPickHints(level);
    }

    /**
     * While the cable is held and a console is targeted, shows its source pick hints.
     */
    @Unique
    private static void aeroworks$showPickHints(final Level level) {
        final Minecraft mc = Minecraft.getInstance();
        final var player = mc.player;
        // Hints appear only with a cable in the main hand; an off-hand cable gives none.
        if (player == null || !(player.getMainHandItem().getItem() instanceof CableItem)) return;
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
            && level.getBlockEntity(hit.getBlockPos()) instanceof ConsoleBlockEntity console) {
            ConsoleCableOutlinesClient.showSourcePickHints(console, player);
        }
    }

    @Unique
    private static @Nullable ConsoleBlockEntity aeroworks$selectedConsole() {
        if (selectedSource == null) return null;
        final Level level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(selectedSource) instanceof ConsoleBlockEntity be
            ? be : null;
    }
}
