package com.valneren.aeroworks.foundation.mixin;

import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.content.controls.console.ConsoleControlClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a console captures the mouse, the motion gathered for the view drives its mouse axes
 * instead, and the view stays; holding the free-camera key turns the view as usual.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Shadow
    private double accumulatedDX;

    @Shadow
    private double accumulatedDY;

    /**
     * At HEAD, so a cancel skips all of vanilla's view turning for this frame.
     */
    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void aeroworks$feedConsole(double movementTime, CallbackInfo ci) {
        if (!ConsoleControlClient.isMouseCaptured() || AeroworksKeys.isFreeCameraHeld()) return;
        ConsoleControlClient.feedMouseDelta(accumulatedDX, accumulatedDY);
        // The cancelled method no longer consumes the motion. Without zeroing, the same motion
        // would be fed again every frame and would reach the view on release.
        accumulatedDX = 0;
        accumulatedDY = 0;
        ci.cancel();
    }
}
