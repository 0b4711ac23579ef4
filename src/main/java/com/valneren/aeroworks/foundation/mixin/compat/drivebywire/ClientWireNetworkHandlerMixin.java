/*
 * Hooks DriveByWire's client wire handler so that console channels replace DriveByWire's own when
 * a console block entity is the selected wire source. Channel cycling steps through the console's
 * channels, and the client tick highlights the socket and head behind the current channel. Both
 * hooks read and write the handler's static selectedSource and currentChannel through shadows.
 * Both find the console through aeroworks$selectedConsole, which looks up the selected position in
 * the client level. If that lookup fails, or the console offers no channels, the original methods
 * run unchanged.
 */
package com.valneren.aeroworks.foundation.mixin.compat.drivebywire;

import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.SocketPlacementClient;

import edn.stratodonut.drivebywire.client.ClientWireNetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Teaches DriveByWire's wire HUD about console-driven transmitters: when a
 * console is the wire selection, cycling channels browses the console's
 * channels instead of DriveByWire's own.
 */
@Mixin(ClientWireNetworkHandler.class)
public abstract class ClientWireNetworkHandlerMixin {

    /**
     * Shadows of the handler's static selection state. The cycle hook writes currentChannel, so
     * the base HUD and later ticks both see the console channel string.
     */
    @Shadow private static BlockPos selectedSource;
    @Shadow private static String currentChannel;

    /** HEAD-cancelled for console sources: replaces the base channel cycle. */
    @Inject(method = "changeChannel", at = @At("HEAD"), cancellable = true)
    private static void aeroworks$cycleConsoleChannels(Block source, boolean forward, CallbackInfo ci) {
        // A ConsoleBlock whose block entity is missing also falls through to the base cycle,
        // through the null check below.
        if (!(source instanceof ConsoleBlock)) return;
        ConsoleBlockEntity console = aeroworks$selectedConsole();
        if (console == null) return;

        // The result is stored as the raw channel string, while label builds the text shown to the
        // player.
        String next = ConsoleWireChannels.nextChannel(console, currentChannel, forward);
        if (next == null) return; // no console channels: let the base method run
        currentChannel = next;

        // Reuses DriveByWire's own translation key, so the message looks like the one for a normal
        // source. The true flag sends it to the action bar rather than chat.
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            player.displayClientMessage(Component.translatable(
                    "drivebywire.wire.channel.selected",
                    ConsoleWireChannels.label(console, next)), true);
        }
        // Cancelling only after a console channel was set keeps the base method from also cycling
        // DriveByWire's channels.
        ci.cancel();
    }

    /**
     * While a console channel is selected in the wire HUD, highlight the socket
     * and head that drive it.
     */
    @Inject(method = "onClientTick", at = @At("TAIL"))
    private static void aeroworks$outlineSelectedChannel(
            ClientTickEvent.Post event, CallbackInfo ci) {
        ConsoleBlockEntity console = aeroworks$selectedConsole();
        // currentChannel may still hold a DriveByWire name. In that case parse gives null and
        // nothing is highlighted.
        if (console == null || currentChannel == null) return;

        ConsoleWireChannels.WireChannel wire = ConsoleWireChannels.parse(console, currentChannel);
        if (wire == null) return;
        // Runs at the tail of every client tick while a console channel stays selected. headPath
        // turns the channel id into the head to outline.
        SocketPlacementClient.showWireChannelHighlight(console, wire.socket(),
                ConsoleWireChannels.headPath(wire.channelId()));
    }

    @Unique
    private static @Nullable ConsoleBlockEntity aeroworks$selectedConsole() {
        // Resolved fresh from the client level on each call, so a console broken since it was
        // selected yields null and the base behaviour takes over.
        if (selectedSource == null) return null;
        Level level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(selectedSource) instanceof ConsoleBlockEntity be
                ? be : null;
    }

}
