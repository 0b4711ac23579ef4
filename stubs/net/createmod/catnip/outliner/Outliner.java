// Stand-in for Catnip's Outliner: records the outlines asked for by key; an outline not shown again expires after a tick.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    private final Map<Object, AABBOutline> outlines = new LinkedHashMap<>();
    private final Map<Object, Integer> ticksLeft = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public AABBOutline.OutlineParams showOutline(Object slot, AABBOutline outline) {
        outlines.put(slot, outline);
        ticksLeft.put(slot, 1);
        return outline.getParams();
    }

    /** The outlines shown now, by key. */
    public Map<Object, AABBOutline> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    public void remove(Object slot) {
        outlines.remove(slot);
        ticksLeft.remove(slot);
    }

    public void clear() {
        outlines.clear();
        ticksLeft.clear();
    }

    /** Called by the host each client tick. */
    public void tickOutlines() {
        // An outline not shown again is dropped on the second tick, with none of the fade-out
        // Catnip's has.
        for (Iterator<Map.Entry<Object, Integer>> it = ticksLeft.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Object, Integer> e = it.next();
            if (e.getValue() <= 0) {
                outlines.remove(e.getKey());
                it.remove();
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }

    /** Runs each outline's render (which draws nothing). */
    public void renderOutlines(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        for (AABBOutline outline : outlines.values())
            outline.render(ms, buffer, camera, pt);
    }
}
