package com.valneren.aeroworks.content.controls.console;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Client-side console raycasting that also works on a Sable sublevel: the ray is transformed
 * into the sublevel's local frame and tested against the module boxes there.
 */
public final class ConsoleClientRaycast {
    /** Consoles within the local player's reach — the raycast checks these instead of the whole level. */
    private static final java.util.Set<ConsoleBlockEntity> NEARBY =
            java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());

    private ConsoleClientRaycast() {}

    /** Registers a console as nearby if it is still loaded and within reach. */
    public static void tickPresence(ConsoleBlockEntity be) {
        if (!isInvalid(be)) NEARBY.add(be);
    }

    /** Drops the consoles that were removed or are out of reach. */
    public static void clearNearby() {
        NEARBY.removeIf(ConsoleClientRaycast::isInvalid);
    }

    /** The consoles within reach to raycast against (possibly empty). */
    public static java.util.Collection<ConsoleBlockEntity> getNearby() {
        return java.util.Collections.unmodifiableCollection(NEARBY);
    }

    /** True once the console is gone or the local player is out of its reach. */
    private static boolean isInvalid(ConsoleBlockEntity be) {
        if (be.isRemoved()) return true;
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) return true;
        // Two blocks beyond reach keep consoles just past range listed, so they don't drop out and
        // re-enter on every small move.
        double reach = player.blockInteractionRange() + 2.0;
        Vec3 center = be.getBlockPos().getCenter();
        // Distance is measured through Sable's helper, so a console on a moving sublevel is judged
        // by where it sits in the world.
        return Sable.HELPER.distanceSquaredWithSubLevels(
                be.getLevel(), player.getEyePosition(), center.x, center.y, center.z) > reach * reach;
    }

    /**
     * Squared distance, in the console's local frame, to the nearest module box of {@code be} the
     * view ray strikes, or null if none is hit or there is no local player.
     *
     * @param eyeWorld world-space ray origin
     * @param viewVector world-space unit ray direction
     */
    public static Double raycast(Vec3 eyeWorld, Vec3 viewVector, ConsoleBlockEntity be, float partialTicks) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) return null;

        Vector3d eye = new Vector3d(eyeWorld.x, eyeWorld.y, eyeWorld.z);
        Vector3d view = new Vector3d(viewVector.x, viewVector.y, viewVector.z);
        ClientSubLevel sublevel = Sable.HELPER.getContainingClient(be);
        // On a sublevel, eye and direction are moved into its local frame with the render pose for
        // this partial tick, matching what is drawn.
        if (sublevel != null) {
            Pose3dc pose = sublevel.renderPose(partialTicks);
            pose.transformPositionInverse(eye);
            pose.transformNormalInverse(view);
        }

        double reach = player.blockInteractionRange();
        Vec3 blockOrigin = Vec3.atLowerCornerOf(be.getBlockPos());
        // Moved into block-relative space, since module bounds are given from the block's lower
        // corner; a block at 10,64,-3 with eye at 10.5,65.6,-2.5 gives from 0.5,1.6,0.5.
        Vec3 from = new Vec3(eye.x - blockOrigin.x, eye.y - blockOrigin.y, eye.z - blockOrigin.z);
        Vec3 to = new Vec3(from.x + view.x * reach, from.y + view.y * reach, from.z + view.z * reach);

        Double best = null;
        for (int socket = 0; socket < be.socketCount(); socket++) {
            AABB bounds = be.moduleBounds(socket, partialTicks);
            // A socket with no module gives null bounds and is skipped.
            if (bounds == null) continue;
            java.util.Optional<Vec3> hit = bounds.clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = from.distanceToSqr(hit.get());
            // The result is a squared distance, fine for ordering hits but not the actual length.
            if (best == null || distance < best) best = distance;
        }
        return best;
    }

    /** A block hit result at the console's center, facing up. */
    public static BlockHitResult buildHitResult(ConsoleBlockEntity be) {
        // A fixed center hit facing up, not the actual hit point on a module box.
        return new BlockHitResult(be.getBlockPos().getCenter(), Direction.UP, be.getBlockPos(), false);
    }
}
