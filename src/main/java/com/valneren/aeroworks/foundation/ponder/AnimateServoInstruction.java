/*
 * Ponder instruction that sweeps the servo at pos linearly from fromAngle to toAngle over the
 * given ticks through setSweepAngle, without blocking the scene.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.content.servo.AbstractServoBlockEntity;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;

/**
 * Sweeps a servo between two angles. firstTick jumps to "from" so the scene
 * reads the same on every loop.
 */
public class AnimateServoInstruction extends TickingInstruction {

    private final BlockPos pos;
    private final float fromAngle;
    private final float toAngle;

    public AnimateServoInstruction(BlockPos pos, float fromAngle, float toAngle, int ticks) {
        super(false, ticks);
        this.pos = pos;
        this.fromAngle = fromAngle;
        this.toAngle = toAngle;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        apply(scene, fromAngle);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // Same progress formula as the console channel instruction, but the angle stays a float.
        // For example, 0 to 90 over 10 ticks gives 45 after five ticks.
        float progress = totalTicks == 0 ? 1 : (float) (totalTicks - remainingTicks) / totalTicks;
        apply(scene, fromAngle + (toAngle - fromAngle) * progress);
    }

    private void apply(PonderScene scene, float angle) {
        // Does nothing if the block entity at pos is not a servo.
        if (!(scene.getWorld().getBlockEntity(pos) instanceof AbstractServoBlockEntity servo)) return;
        servo.setSweepAngle(angle);
    }
}
