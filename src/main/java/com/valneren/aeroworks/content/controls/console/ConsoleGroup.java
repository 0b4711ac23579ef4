package com.valneren.aeroworks.content.controls.console;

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
 * A console and the consoles adjacent to it, found by a flood fill capped at
 * {@link #MAX_SIZE} members.
 */
public final class ConsoleGroup {

    public static final int MAX_SIZE = 32;

    private ConsoleGroup() {}

    /**
     * Breadth-first over loaded neighbouring console block entities, starting
     * with {@code origin}. Without a level the group is the origin alone.
     */
    public static List<ConsoleBlockEntity> of(ConsoleBlockEntity origin) {
        List<ConsoleBlockEntity> result = new ArrayList<>();
        Level level = origin.getLevel();
        if (level == null) {
            result.add(origin);
            return result;
        }
        // Marking a position seen before it is checked keeps each position from being queued
        // twice, even when it holds no console.
        Set<BlockPos> seen = new LinkedHashSet<>();
        ArrayDeque<ConsoleBlockEntity> queue = new ArrayDeque<>();
        queue.add(origin);
        seen.add(origin.getBlockPos());
        while (!queue.isEmpty()) {
            // The cap is checked before each poll, so at most MAX_SIZE members are returned, and
            // anything still queued is dropped.
            if (result.size() >= MAX_SIZE) break;
            ConsoleBlockEntity desk = queue.poll();
            result.add(desk);
            for (Direction dir : Direction.values()) {
                BlockPos next = desk.getBlockPos().relative(dir);
                // isLoaded is checked first so the fill never loads chunks at the edge of a group.
                if (seen.add(next) && level.isLoaded(next)
                    && level.getBlockEntity(next) instanceof ConsoleBlockEntity neighbour)
                    queue.add(neighbour);
            }
        }
        return result;
    }

    /** Whether the player is in range of any member of the origin's group. */
    public static boolean anyInRange(Player player, ConsoleBlockEntity origin) {
        Level level = origin.getLevel();
        // Without a level no member can be in range.
        if (level == null) return false;
        for (ConsoleBlockEntity member : of(origin))
            if (ConsoleBlockEntity.playerInRange(player, level, member.getBlockPos()))
                return true;
        return false;
    }
}
