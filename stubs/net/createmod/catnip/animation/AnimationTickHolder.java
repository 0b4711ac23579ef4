// Stand-in for Catnip's AnimationTickHolder: animation time read from the client (level game time, frame partial tick).
package net.createmod.catnip.animation;

import net.minecraft.client.Minecraft;

public final class AnimationTickHolder {
    private AnimationTickHolder() {
    }

    /** The partial tick of the frame being drawn (the host sets it on Minecraft's timer). */
    public static float getPartialTicks() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
    }

    /** Ticks of the client level, 0 without one. */
    public static int getTicks() {
        Minecraft mc = Minecraft.getInstance();
        // Reads the level's game time; Catnip's counts its own client ticks instead.
        return mc.level == null ? 0 : (int) mc.level.getGameTime();
    }
}
