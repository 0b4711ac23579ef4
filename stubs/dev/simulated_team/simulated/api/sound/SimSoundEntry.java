// Stand-in for Simulated's SimSoundEntry: a named sound; playing it records where it was played.
package dev.simulated_team.simulated.api.sound;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SimSoundEntry {
    public final String id;
    /** Positions this sound was played at, oldest first. */
    public final List<BlockPos> played = new ArrayList<>();

    public SimSoundEntry(String id) {
        this.id = id;
    }

    public void playAt(Level level, BlockPos pos, float volume, float pitch, boolean fade) {
        played.add(pos);
    }
}
