// Stand-in for Create's SequencedGearshiftBlockEntity: only its SequenceContext, the "sequenced turn" that kinetic
// block entities pass along their network.
package com.simibubi.create.content.kinetics.transmission.sequencer;

import net.minecraft.nbt.CompoundTag;

public class SequencedGearshiftBlockEntity {

    /** A running instruction: relativeValue is the amount per unit of speed (e.g. angle / speed for TURN_ANGLE). */
    public record SequenceContext(SequencerInstructions instruction, double relativeValue) {

        public CompoundTag serializeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.putInt("Mode", instruction.ordinal());
            nbt.putDouble("Value", relativeValue);
            return nbt;
        }

        public static SequenceContext fromNBT(CompoundTag nbt) {
            if (nbt.isEmpty()) return null;
            return new SequenceContext(SequencerInstructions.values()[nbt.getInt("Mode")], nbt.getDouble("Value"));
        }
    }
}
