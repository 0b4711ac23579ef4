package com.valneren.aeroworks.content.joystick;

import com.valneren.aeroworks.content.controls.console.ConsoleRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Draws the joystick's fixed module the way a console draws its modules. */
public class JoystickRenderer extends ConsoleRenderer {

    /**
     * Adds nothing to the console renderer; the fixed module is drawn like any other mounted
     * module.
     */
    public JoystickRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }
}
