// Stand-in for Create's SequencerInstructions: the kinds of step a sequenced gearshift runs.
package com.simibubi.create.content.kinetics.transmission.sequencer;

public enum SequencerInstructions {
    TURN_ANGLE, TURN_DISTANCE, DELAY, AWAIT, END
}
