// Stand-in for NeoForge's ChunkRenderTypeSet: an immutable set of chunk render layers a model draws on.
package net.neoforged.neoforge.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet(Set.of());

    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    public static ChunkRenderTypeSet none() { return NONE; }

    public static ChunkRenderTypeSet of(RenderType... types) {
        return of(List.of(types));
    }

    public static ChunkRenderTypeSet of(Collection<RenderType> types) {
        // Iteration follows insertion order, and any RenderType is accepted; NeoForge keeps the
        // set in chunk layer order and rejects render types that are not chunk layers.
        return types.isEmpty() ? NONE : new ChunkRenderTypeSet(new LinkedHashSet<>(types));
    }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        return union(List.of(sets));
    }

    public static ChunkRenderTypeSet union(Collection<ChunkRenderTypeSet> sets) {
        Set<RenderType> all = new LinkedHashSet<>();
        for (ChunkRenderTypeSet set : sets) all.addAll(set.types);
        return all.isEmpty() ? NONE : new ChunkRenderTypeSet(all);
    }

    public boolean contains(RenderType type) { return types.contains(type); }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }

    @Override
    public String toString() { return "ChunkRenderTypeSet" + types; }
}
