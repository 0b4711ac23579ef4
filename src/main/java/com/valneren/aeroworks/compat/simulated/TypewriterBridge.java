package com.valneren.aeroworks.compat.simulated;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side control over linked typewriters, reached only through {@link SimulatedCompat}, so
 * Simulated classes are not loaded unless its gate passed.
 */
final class TypewriterBridge {

    private TypewriterBridge() {
    }

    /**
     * Claims the first typewriter next to the deck for {@code userId}.
     *
     * @return its block pos, or null when there is none or it could not be claimed
     */
    @Nullable
    static BlockPos claim(Level level, List<BlockPos> deck, UUID userId) {
        List<LinkedTypewriterBlockEntity> adjacent = adjacentTypewriters(level, deck);
        if (adjacent.isEmpty()) {
            return null;
        }
        LinkedTypewriterBlockEntity typewriter = adjacent.getFirst();
        // An existing claim by this user is dropped first so the claim starts fresh.
        SimulatedCompat.setConsoleDrivenTypewriterCall(true);
        try {
            if (typewriter.checkUser(userId)) {
                typewriter.disconnectUser();
            }
            if (!typewriter.checkAndStartUsing(userId)) {
                return null;
            }
            // Being accepted as a user is checked again. If this user does not hold the
            // typewriter, the claim is undone.
            if (!typewriter.checkUser(userId)) {
                typewriter.disconnectUser();
                return null;
            }
        } finally {
            SimulatedCompat.setConsoleDrivenTypewriterCall(false);
        }
        // sendData runs only after a successful claim, so clients see the new user.
        typewriter.sendData();
        return typewriter.getBlockPos();
    }

    /** Disconnects {@code userId} from every adjacent typewriter they are using. */
    static void release(Level level, List<BlockPos> deck, UUID userId) {
        SimulatedCompat.setConsoleDrivenTypewriterCall(true);
        try {
            for (LinkedTypewriterBlockEntity typewriter : adjacentTypewriters(level, deck)) {
                if (typewriter.checkUser(userId)) {
                    typewriter.disconnectUser();
                }
            }
        } finally {
            SimulatedCompat.setConsoleDrivenTypewriterCall(false);
        }
    }

    /** Whether the typewriter at {@code pos} has an entry for {@code key}. */
    static boolean keyBound(Level level, BlockPos pos, int key) {
        // A missing or different block entity counts as unbound.
        return level.getBlockEntity(pos) instanceof LinkedTypewriterBlockEntity typewriter
                && typewriter.getTypewriterEntries().getEntry(key) != null;
    }

    /**
     * Loaded typewriters directly next to any deck block. Deck blocks themselves are skipped and
     * each position is checked only once.
     */
    private static List<LinkedTypewriterBlockEntity> adjacentTypewriters(Level level, List<BlockPos> deck) {
        List<LinkedTypewriterBlockEntity> found = new ArrayList<>();
        // Seeding the visited set with deck blocks skips them, and visited.add also drops
        // neighbours that two deck blocks share.
        Set<BlockPos> visited = new HashSet<>(deck);
        for (BlockPos member : deck) {
            for (Direction direction : Direction.values()) {
                BlockPos next = member.relative(direction);
                if (visited.add(next)
                        && level.isLoaded(next)
                        && level.getBlockEntity(next) instanceof LinkedTypewriterBlockEntity typewriter) {
                    found.add(typewriter);
                }
            }
        }
        return found;
    }
}
