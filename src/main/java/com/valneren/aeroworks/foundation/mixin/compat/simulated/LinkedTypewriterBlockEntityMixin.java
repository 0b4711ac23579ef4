package com.valneren.aeroworks.foundation.mixin.compat.simulated;

import com.valneren.aeroworks.compat.simulated.SimulatedCompat;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Silences the typewriter's connect/disconnect chat messages for
 * console-driven calls. {@code require = 0}: if the methods change in a
 * Simulated update, only the muting is lost and nothing else breaks.
 */
@Mixin(value = LinkedTypewriterBlockEntity.class, remap = false)
public abstract class LinkedTypewriterBlockEntityMixin {

    /**
     * require = 0 lets the mixin apply even if this method is missing, so only the muting is lost.
     */
    @Inject(method = "sendConnectMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private void aeroworks$muteConsoleDrivenConnect(Player player, CallbackInfo ci) {
        // The check decides whether the current call came from a console; player-driven calls
        // still get their messages.
        if (SimulatedCompat.consoleDrivenTypewriterCall()) ci.cancel();
    }

    /**
     * Same rule as the connect message, for disconnects.
     */
    @Inject(method = "sendDisconnectMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private void aeroworks$muteConsoleDrivenDisconnect(Player player, CallbackInfo ci) {
        if (SimulatedCompat.consoleDrivenTypewriterCall()) ci.cancel();
    }
}
