package com.valneren.aeroworks.foundation.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.valneren.aeroworks.content.controls.ConsoleControlClient;
import com.valneren.aeroworks.content.joystick.JoystickControlClient;

/** Routes press/release edges to whichever control session is active. */
public final class SessionInput {

    private SessionInput() {}

    /** Routes one press/release edge to the active session (joystick buttons or console keys). */
    public static void deliverEdge(InputConstants.Key key, boolean pressed) {
        if (JoystickControlClient.isActive()) {
            int slot = JoystickControlClient.findBoundSlot(key);
            if (slot >= 0)
                JoystickControlClient.onBoundKey(slot, pressed);
        } else {
            ConsoleControlClient.handleKey(key, pressed);
        }
    }
}
