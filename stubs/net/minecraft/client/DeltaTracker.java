// Stand-in for Minecraft's DeltaTracker: frame timing; Minecraft's timer has fields the harness may set.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Timer(0f, 0f);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A settable tracker: ticks elapsed since the last frame and the partial tick. */
    final class Timer implements DeltaTracker {
        public float deltaTicks;
        public float partialTick;

        public Timer(float deltaTicks, float partialTick) {
            this.deltaTicks = deltaTicks;
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // runsNormally is ignored here, while Minecraft's timer reads it when the game is
            // frozen.
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return deltaTicks;
        }
    }
}
