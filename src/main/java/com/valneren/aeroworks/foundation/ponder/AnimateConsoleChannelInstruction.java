/*
 * Ponder instruction that moves one channel of the console's first-slot module linearly from
 * fromValue to toValue. The value is rounded to a whole number and written straight into the
 * module on each tick.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;

/**
 * Animates one channel of the module in the console's first slot from one
 * value to another over the instruction's duration, by setting the value
 * directly.
 */
public final class AnimateConsoleChannelInstruction extends TickingInstruction {

    private final BlockPos pos;
    private final String channelId;
    private final int fromValue;
    private final int toValue;

    public AnimateConsoleChannelInstruction(
            BlockPos pos, String channelId, int fromValue, int toValue, int ticks) {
        // false makes the instruction non-blocking, so later scene instructions run alongside it.
        super(false, ticks);
        this.pos = pos;
        this.channelId = channelId;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        apply(scene, fromValue);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // Progress is the share of ticks used. For example, with totalTicks 20 and remainingTicks
        // 15 after super.tick, progress is 0.25, so animating 0 to 15 sets round(3.75) = 4. Zero
        // ticks jumps straight to the end value.
        float progress = totalTicks == 0 ? 1 : (float) (totalTicks - remainingTicks) / totalTicks;
        apply(scene, Math.round(fromValue + (toValue - fromValue) * progress));
    }

    private void apply(PonderScene scene, int value) {
        // A missing console or an empty first slot is ignored, and the scene carries on.
        if (!(scene.getWorld().getBlockEntity(pos) instanceof ConsoleBlockEntity console)) return;
        MountedModule module = console.module(0);
        if (module != null) module.setValue(channelId, value);
    }
}
