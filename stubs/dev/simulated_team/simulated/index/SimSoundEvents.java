// Stand-in for Simulated's SimSoundEvents: the sounds this mod plays.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.api.sound.SimSoundEntry;

public final class SimSoundEvents {
    public static final SimSoundEntry LINKED_TYPEWRITER_TAP = new SimSoundEntry("simulated:linked_typewriter_tap");
    public static final SimSoundEntry LINKED_TYPEWRITER_UNTAP = new SimSoundEntry("simulated:linked_typewriter_untap");

    private SimSoundEvents() {
    }
}
