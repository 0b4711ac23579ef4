package com.valneren.aeroworks.compat.simulated;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;
import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side typewriter access, reached only through {@link SimulatedCompat}: associates
 * Simulated's typewriter interaction handler with the console's typewriter and forwards key edges.
 */
public final class TypewriterClientBridge {
    @Nullable
    private static BlockPos armedPos;
    @Nullable
    private static LinkedTypewriterBlockEntity armed;

    private TypewriterClientBridge() {
    }

    /**
     * Associates the typewriter at {@code typewriterPos}; dissociates when it is null or holds no
     * typewriter. Does nothing when that typewriter is already associated.
     */
    static void sync(Level level, @Nullable BlockPos typewriterPos) {
        if (typewriterPos == null) {
            dissociate();
            return;
        }
        if (!(level.getBlockEntity(typewriterPos) instanceof LinkedTypewriterBlockEntity typewriter)) {
            dissociate();
            return;
        }
        // Re-associating the same typewriter is skipped, so sync can be called repeatedly without
        // associating it again.
        if (typewriter == armed && typewriterPos.equals(armedPos)) {
            return;
        }
        LinkedTypewriterInteractionHandler.associateTypewriter(typewriter);
        armed = typewriter;
        armedPos = typewriterPos;
    }

    /** Clears the association, if any. */
    static void dissociate() {
        // The handler is only told to dissociate when this bridge made an association itself.
        if (armedPos == null) return;
        armed = null;
        armedPos = null;
        LinkedTypewriterInteractionHandler.associateTypewriter(null);
    }

    /** Forwards one key edge to Simulated's typewriter key handler. */
    static void forwardKey(int key, boolean pressed) {
        // A pressed edge is sent as 1 and a release as 0. The other two arguments are always 0.
        LinkedTypewriterInteractionHandler.onKeyPress(key, 0, pressed ? 1 : 0, 0);
    }

    /** Whether a typewriter is currently associated through this bridge. */
    public static boolean suppressTick() {
        // This returns true only while this bridge holds an association.
        return armedPos != null;
    }
}
