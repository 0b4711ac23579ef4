// Stand-in for Simulated's LinkedTypewriterInteractionHandler: the client's typewriter association and its key presses.
package dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter;

import java.util.Vector;

import org.jetbrains.annotations.Nullable;

public class LinkedTypewriterInteractionHandler {
    @Nullable
    private static LinkedTypewriterBlockEntity associated;
    private static final Vector<Integer> pressedKeys = new Vector<>();

    /** Points the client's typing at this typewriter; null ends it and lets go of every key. */
    public static void associateTypewriter(@Nullable LinkedTypewriterBlockEntity typewriter) {
        if (associated != null && associated != typewriter) associated.pressedKeys.clear();
        associated = typewriter;
        if (typewriter == null) pressedKeys.clear();
    }

    @Nullable
    public static LinkedTypewriterBlockEntity getAssociated() {
        return associated;
    }

    /** A GLFW key edge (action 1 press, 0 release) typed into the associated typewriter's bound keys. */
    public static void onKeyPress(int key, int scanCode, int action, int modifiers) {
        if (associated == null || associated.getTypewriterEntries().getEntry(key) == null) return;
        if (action == 0) {
            associated.pressedKeys.remove(key);
        } else if (action == 1) {
            associated.pressedKeys.add(key);
        }
    }

    /** The render indices of the keys drawn pressed. */
    public static Vector<Integer> getPressedKeys() {
        return pressedKeys;
    }

    /** Client tick: drops an association whose typewriter is gone. */
    public static void tick() {
        if (associated != null && associated.isRemoved()) associateTypewriter(null);
    }
}
