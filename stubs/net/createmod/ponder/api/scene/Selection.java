// Stand-in for Ponder's Selection: a set of block positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class Selection implements Iterable<BlockPos> {
    private final Set<BlockPos> positions;

    private Selection(Collection<BlockPos> positions) {
        this.positions = Collections.unmodifiableSet(new LinkedHashSet<>(positions));
    }

    public static Selection of(Collection<BlockPos> positions) {
        return new Selection(positions);
    }

    /** A new selection with the positions of both. */
    public Selection add(Selection other) {
        Set<BlockPos> all = new LinkedHashSet<>(positions);
        all.addAll(other.positions);
        return new Selection(all);
    }

    /** A new selection without the positions of {@code other}. */
    public Selection substract(Selection other) {
        Set<BlockPos> rest = new LinkedHashSet<>(positions);
        rest.removeAll(other.positions);
        return new Selection(rest);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }

    @Override
    public String toString() {
        return "Selection" + positions;
    }
}
