// Stand-in for Ponder's TickingInstruction: a scene instruction that runs for a number of ticks, blocking later ones or not.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public class TickingInstruction {
    private final boolean blocking;
    protected int totalTicks;
    protected int remainingTicks;
    private boolean started;

    public TickingInstruction(boolean blocking, int ticks) {
        this.blocking = blocking;
        this.totalTicks = this.remainingTicks = ticks;
    }

    public void reset(PonderScene scene) {
        remainingTicks = totalTicks;
        started = false;
    }

    protected void firstTick(PonderScene scene) {
        started = true;
    }

    public void tick(PonderScene scene) {
        if (!started) firstTick(scene);
        started = true;
        if (remainingTicks > 0) remainingTicks--;
    }

    public boolean isComplete() {
        return started && remainingTicks <= 0;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
