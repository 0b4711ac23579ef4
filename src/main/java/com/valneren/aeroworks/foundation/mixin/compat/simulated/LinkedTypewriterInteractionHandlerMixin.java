package com.valneren.aeroworks.foundation.mixin.compat.simulated;

import com.valneren.aeroworks.compat.simulated.TypewriterClientBridge;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Simulated's own client tick of the typewriter interaction handler while a console holds
 * the association, so the handler does not end a typewriter session the console drives.
 */
@Mixin(value = LinkedTypewriterInteractionHandler.class, remap = false)
public abstract class LinkedTypewriterInteractionHandlerMixin {

    /** require = 0: should the method change in a Simulated update, only the skipping is lost. */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aeroworks$skipTickWhileConsoleDriven(CallbackInfo ci) {
        // Static because the target tick is static. With require = 0 a missing target is skipped
        // rather than failing. When the bridge answers false, Simulated's tick runs unchanged.
        if (TypewriterClientBridge.suppressTick()) ci.cancel();
    }
}
