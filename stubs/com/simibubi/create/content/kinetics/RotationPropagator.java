// Stand-in for Create's RotationPropagator: spreads rotation between kinetic block entities joined shaft to shaft
// (both blocks' IRotate.hasShaftTowards), scaling through split shafts' getRotationSpeedModifier; stops what a removed
// block drove and lets it find another driver.
package com.simibubi.create.content.kinetics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class RotationPropagator {

    /** A block joined the network (or changed its modifiers): take speed from a neighbour, then pass it on. */
    public static void handleAdded(Level level, BlockPos pos, KineticBlockEntity addedBE) {
        if (level == null || level.isClientSide || addedBE.isRemoved()) return;
        attach(level, pos, addedBE, null);
    }

    /** A block left the network (or is re-wiring itself): everything it drove stops, then looks for another driver. */
    public static void handleRemoved(Level level, BlockPos pos, KineticBlockEntity removedBE) {
        if (level == null || level.isClientSide) return;
        List<KineticBlockEntity> cleared = new ArrayList<>();
        for (KineticBlockEntity n : neighbours(level, pos))
            if (pos.equals(n.getSource())) clearDownstream(level, n, cleared);
        for (KineticBlockEntity c : cleared)
            if (!c.isRemoved() && !c.hasSource() && !c.isSource()) attach(level, c.getBlockPos(), c, pos);
    }

    /** The speed factor from one block to its neighbour in direction dir. */
    public static float getRotationSpeedModifier(KineticBlockEntity from, KineticBlockEntity to, Direction dir) {
        // This stub scales speed only through split shafts, whereas Create also applies cogwheel
        // and other gear ratios.
        float toModifier = getAxisModifier(to, dir.getOpposite());
        if (toModifier == 0) return 0;
        return getAxisModifier(from, dir) / toModifier;
    }

    private static float getAxisModifier(KineticBlockEntity be, Direction face) {
        return be instanceof SplitShaftBlockEntity split ? split.getRotationSpeedModifier(face) : 1;
    }

    private static void attach(Level level, BlockPos pos, KineticBlockEntity be, BlockPos exclude) {
        if (be.isSource()) {
            float prev = be.getTheoreticalSpeed();
            be.removeSource();
            be.setNetwork(pos.asLong());
            be.setSpeed(be.getGeneratedSpeed());
            changed(be, prev);
        } else {
            KineticBlockEntity driver = null;
            float driven = 0;
            for (Direction dir : Direction.values()) {
                KineticBlockEntity n = connected(level, pos, dir);
                if (n == null || n.getBlockPos().equals(exclude) || pos.equals(n.getSource())) continue;
                if (n.getTheoreticalSpeed() == 0) continue;
                float speed = n.getTheoreticalSpeed() * getRotationSpeedModifier(n, be, dir.getOpposite());
                if (speed == 0) continue;
                // Keep the current driver when it still drives.
                if (driver == null || n.getBlockPos().equals(be.getSource())) {
                    driver = n;
                    driven = speed;
                }
            }
            if (driver == null) {
                if (be.hasSource() || be.getTheoreticalSpeed() != 0) {
                    List<KineticBlockEntity> cleared = new ArrayList<>();
                    clearDownstream(level, be, cleared);
                }
                return;
            }
            apply(be, driven, driver.getBlockPos());
        }
        propagate(level, be);
    }

    /** Passes the block's speed on to everything it drives, breadth first. */
    private static void propagate(Level level, KineticBlockEntity start) {
        Deque<KineticBlockEntity> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            KineticBlockEntity cur = queue.poll();
            BlockPos curPos = cur.getBlockPos();
            for (Direction dir : Direction.values()) {
                KineticBlockEntity n = connected(level, curPos, dir);
                if (n == null || n.isSource() || n.getBlockPos().equals(cur.getSource())) continue;
                if (n.hasSource() && !curPos.equals(n.getSource())) continue;
                float speed = cur.getTheoreticalSpeed() * getRotationSpeedModifier(cur, n, dir);
                if (speed == 0) {
                    if (curPos.equals(n.getSource())) clearDownstream(level, n, new ArrayList<>());
                    continue;
                }
                if (curPos.equals(n.getSource()) && n.getTheoreticalSpeed() == speed) continue;
                apply(n, speed, curPos);
                queue.add(n);
            }
        }
    }

    /** Stops be and everything driven through it, collecting them. */
    private static void clearDownstream(Level level, KineticBlockEntity be, List<KineticBlockEntity> cleared) {
        Deque<KineticBlockEntity> queue = new ArrayDeque<>();
        queue.add(be);
        while (!queue.isEmpty()) {
            KineticBlockEntity cur = queue.poll();
            if (cleared.contains(cur)) continue;
            cleared.add(cur);
            float prev = cur.getTheoreticalSpeed();
            cur.removeSource();
            changed(cur, prev);
            for (KineticBlockEntity n : neighbours(level, cur.getBlockPos()))
                if (cur.getBlockPos().equals(n.getSource())) queue.add(n);
        }
    }

    private static void apply(KineticBlockEntity be, float speed, BlockPos sourcePos) {
        float prev = be.getTheoreticalSpeed();
        be.setSource(sourcePos);
        be.setSpeed(speed);
        if (prev != speed) be.onSpeedChanged(prev);
        be.setChanged();
        be.sendData();
    }

    private static void changed(KineticBlockEntity be, float prev) {
        if (prev != be.getTheoreticalSpeed()) be.onSpeedChanged(prev);
        be.setChanged();
        be.sendData();
    }

    private static List<KineticBlockEntity> neighbours(Level level, BlockPos pos) {
        List<KineticBlockEntity> list = new ArrayList<>();
        for (Direction dir : Direction.values())
            if (level.getBlockEntity(pos.relative(dir)) instanceof KineticBlockEntity n && !n.isRemoved()) list.add(n);
        return list;
    }

    /** The kinetic neighbour in dir when both blocks have a shaft toward each other. */
    private static KineticBlockEntity connected(Level level, BlockPos pos, Direction dir) {
        BlockPos other = pos.relative(dir);
        BlockState state = level.getBlockState(pos);
        BlockState otherState = level.getBlockState(other);
        // Only shaft-to-shaft joins count here, so cogwheels meshing without a shaft face, and
        // belts, never connect in this stub as they do in Create.
        if (!(state.getBlock() instanceof IRotate a) || !a.hasShaftTowards(level, pos, state, dir)) return null;
        if (!(otherState.getBlock() instanceof IRotate b) || !b.hasShaftTowards(level, other, otherState, dir.getOpposite()))
            return null;
        return level.getBlockEntity(other) instanceof KineticBlockEntity n && !n.isRemoved() ? n : null;
    }
}
