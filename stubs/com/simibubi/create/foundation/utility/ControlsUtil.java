// Stand-in for Create's ControlsUtil: the player's movement key mappings.
package com.simibubi.create.foundation.utility;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public class ControlsUtil {

    /** Left, right, forward, back, jump, sneak. */
    public static List<KeyMapping> getControls() {
        Options opts = Minecraft.getInstance().options;
        return List.of(opts.keyLeft, opts.keyRight, opts.keyUp, opts.keyDown, opts.keyJump, opts.keyShift);
    }
}
