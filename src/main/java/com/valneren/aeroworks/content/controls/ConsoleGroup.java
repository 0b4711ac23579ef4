package com.valneren.aeroworks.content.controls;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Finds the connected run of consoles from a block entity outward.
 */
public final class ConsoleGroup {
    /**
     * This caps both the search and the list size, so large connected runs stay cheap to scan.
     */
    public static final int MAX_SIZE = 32;

    private ConsoleGroup() {}

    /** The origin and the consoles connected to it, breadth-first, at most MAX_SIZE. */
    public static List<ConsoleBlockEntity> of(ConsoleBlockEntity origin) {
        List<ConsoleBlockEntity> members = new ArrayList<>();
        Level level = origin.getLevel();
        // Without a level there is nothing to search, so the group is just the origin.
        if (level == null) {
            members.add(origin);
            return members;
        }

        Set<BlockPos> seen = new LinkedHashSet<>();
        ArrayDeque<ConsoleBlockEntity> queue = new ArrayDeque<>();
        queue.add(origin);
        seen.add(origin.getBlockPos());

        // The cap is checked before each dequeue, so at most MAX_SIZE members come back, nearest
        // first in breadth-first order.
        while (!queue.isEmpty() && members.size() < MAX_SIZE) {
            ConsoleBlockEntity c = queue.poll();
            members.add(c);
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = c.getBlockPos().relative(dir);
                // Positions are marked seen before the load check, so unloaded or non-console
                // cells are tested only once. Unloaded positions are never read, so no chunks are
                // loaded.
                if (!seen.add(neighbor) || !level.isLoaded(neighbor)) continue;
                if (level.getBlockEntity(neighbor) instanceof ConsoleBlockEntity other) queue.add(other);
            }
        }

        return members;
    }

    /**
     * Whether any console of the origin's run is within interaction range
     * of the player.
     */
    public static boolean anyInRange(Player player, ConsoleBlockEntity origin) {
        Level level = origin.getLevel();
        if (level == null) return false;
        // A player near any member of the run counts as in range, not only one near the origin.
        for (ConsoleBlockEntity member : of(origin))
            if (ConsoleBlockEntity.playerInRange(player, level, member.getBlockPos())) return true;
        return false;
    }
}
