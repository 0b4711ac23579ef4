package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The partial model of every module part, socket adapter and the adapter plate, keyed by the part's
 * model id, with each model's bounds for outlines and item framing.
 */
public final class ModulePartials {

    /**
     * Filled only in init, and get returns null for any model not added there.
     */
    private static final Map<ResourceLocation, PartialModel> PARTIALS = new HashMap<>();
    /** Bounds are read from the baked quads once; an empty value marks a model with no quads. */
    private static final Map<ResourceLocation, Optional<AABB>> BOUNDS = new HashMap<>();

    private ModulePartials() {
    }

    /**
     * Creates a partial for each part model of every registered module type, each socket adapter and
     * {@link MountedModule#ADAPTER_PLATE}. Call on the client once the module and socket types are
     * frozen, before models load.
     */
    public static void init() {
        // Types are frozen by then, so no module or socket type registered later is missed.
        for (ModuleType type : ModuleTypes.all().values())
            for (ModulePart part : type.parts()) add(part);
        for (SocketType socket : SocketTypes.all().values())
            if (socket.adapter() != null) add(socket.adapter());
        add(MountedModule.ADAPTER_PLATE);
    }

    private static void add(ModulePart part) {
        // Parts that share a model share one partial, and a repeated init adds nothing.
        PARTIALS.computeIfAbsent(part.model(), PartialModel::of);
    }

    public static @Nullable PartialModel get(ResourceLocation model) {
        return PARTIALS.get(model);
    }

    /** The model's box in block units, or null for an unknown model or one without quads. */
    public static @Nullable AABB localBounds(ResourceLocation model) {
        PartialModel partial = PARTIALS.get(model);
        // Before baking ends, get() is null and nothing is cached, so a later call tries again.
        if (partial == null || partial.get() == null) return null;
        // Optional lets a model with no quads be cached as empty, since computeIfAbsent would not
        // store a null.
        return BOUNDS.computeIfAbsent(model, id -> Optional.ofNullable(quadBounds(partial))).orElse(null);
    }

    private static @Nullable AABB quadBounds(PartialModel partial) {
        AABB bounds = null;
        // The random source is needed only to call getQuads.
        RandomSource random = RandomSource.create();
        // Side -1 stands for the unculled quads (a null side).
        for (int i = -1; i < Direction.values().length; i++) {
            Direction side = i < 0 ? null : Direction.values()[i];
            for (BakedQuad quad : partial.get().getQuads(null, side, random, ModelData.EMPTY, null)) {
                // Baked quads always have four vertices.
                for (int vertex = 0; vertex < 4; vertex++) {
                    Vec3 p = BakedQuadHelper.getXYZ(quad.getVertices(), vertex);
                    // Each vertex starts as a zero-size box that minmax grows: vertices (0,0,0)
                    // and (1,0.5,1) give 0..1, 0..0.5, 0..1.
                    AABB point = new AABB(p, p);
                    bounds = bounds == null ? point : bounds.minmax(point);
                }
            }
        }
        return bounds;
    }

    /** The axis-aligned box around {@code box}'s eight corners transformed by {@code matrix}. */
    public static AABB transform(Matrix4f matrix, AABB box) {
        // The max start is -Float.MAX_VALUE, since Float.MIN_VALUE is the smallest positive float.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        // Bits 0, 1 and 2 of corner pick max for x, y and z. Corner 5 (binary 101) is (maxX, minY,
        // maxZ).
        for (int corner = 0; corner < 8; corner++) {
            Vector3f p = matrix.transformPosition(new Vector3f(
                    (float) ((corner & 1) == 0 ? box.minX : box.maxX),
                    (float) ((corner & 2) == 0 ? box.minY : box.maxY),
                    (float) ((corner & 4) == 0 ? box.minZ : box.maxZ)));
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); maxZ = Math.max(maxZ, p.z);
        }
        // Rotation can make the result larger than the box; a unit box turned 45° about Y spans
        // about 1.414 in X and Z.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
