package com.valneren.aeroworks.content.controls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

/**
 * Draws the hover outline of {@link ConsoleDeskBlock}: the edges of
 * {@link ConsoleDeskBlock#outlineShape} plus the tilted panel drawn as
 * a rotated box.
 */
public final class ConsoleDeskOutlineRenderer {
    // Panel box in model pixels, tilted 22.5 degrees about the pivot
    // (PIVOT_Y, PIVOT_Z).
    private static final double PANEL_Y0 = 13.6, PANEL_Y1 = 15.6, PANEL_Z0 = 7.725, PANEL_Z1 = 20.725;
    /**
     * The bounds sit past the stepped panel in SHAPES and describe the tilted panel box before
     * rotation about the pivot.
     */
    private static final double PIVOT_Y = 7.575, PIVOT_Z = 10.375;
    private static final double COS = Math.cos(Math.toRadians(22.5));
    private static final double SIN = Math.sin(Math.toRadians(22.5));
    // Panel edges for each OPEN_EAST/OPEN_WEST combination, cached
    // rather than rebuilt per frame.
    private static final Vec3[][][] PANEL_EDGES = buildPanelEdges();

    private ConsoleDeskOutlineRenderer() {}

    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        // The early returns leave vanilla highlighting in place; the event is cancelled only when
        // a desk is targeted.
        if (mc.level == null) return;
        BlockHitResult hit = event.getTarget();
        BlockPos pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof ConsoleDeskBlock)) return;
        event.setCanceled(true);

        PoseStack ms = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        ms.pushPose();
        // Shape coordinates are block-local, so the pose is moved to the block's position relative
        // to the camera.
        ms.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        PoseStack.Pose pose = ms.last();
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        // Body edges.
        ConsoleDeskBlock.outlineShape(state).forAllEdges((ax, ay, az, bx, by, bz) ->
                line(pose, lines, new Vec3(ax, ay, az), new Vec3(bx, by, bz)));
        // Tilted panel edges, turned to the desk's facing and mount.
        Direction facing = state.getValue(ConsoleBlock.FACING);
        // Yaw is negated so yRot turns the north-built panel to match VoxelShaper's horizontal
        // rotation of the body.
        float yaw = (float) -Math.toRadians(facing.toYRot());
        boolean ceiling = ConsoleBlock.isCeiling(state);
        for (Vec3[] edge : PANEL_EDGES[ConsoleDeskBlock.flagIndex(state)])
            line(pose, lines, transform(edge[0], yaw, ceiling), transform(edge[1], yaw, ceiling));
        ms.popPose();
    }

    private static void line(PoseStack.Pose pose, VertexConsumer lines, Vec3 a, Vec3 b) {
        // Line rendering needs each segment's direction as its normal; both vertices share it.
        Vec3 n = b.subtract(a).normalize();
        lines.addVertex(pose, (float) a.x, (float) a.y, (float) a.z)
             .setColor(0f, 0f, 0f, 0.4f)
             .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
        lines.addVertex(pose, (float) b.x, (float) b.y, (float) b.z)
             .setColor(0f, 0f, 0f, 0.4f)
             .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    /** Rotates a block-local point about the block centre by the facing,
     *  flipped for ceiling mounts. */
    private static Vec3 transform(Vec3 p, float yaw, boolean ceiling) {
        Vec3 v = p.subtract(0.5, 0.5, 0.5);
        // Negating x and y matches roll in ConsoleDeskBlock, so the panel lines up with the
        // ceiling body outline.
        if (ceiling) v = new Vec3(-v.x, -v.y, v.z);
        return v.yRot(yaw).add(0.5, 0.5, 0.5);
    }

    /** The 12 edges of the tilted panel box for each connection combination. */
    private static Vec3[][][] buildPanelEdges() {
        Vec3[][][] all = new Vec3[4][][];
        for (int i = 0; i < 4; i++) {
            // A joined side extends the panel to the block edge.
            double x0 = (i & 2) != 0 ? 0.0125 : 2.0125;
            double x1 = (i & 1) != 0 ? 16.0125 : 14.0125;
            Vec3[] c = new Vec3[8];
            for (int k = 0; k < 8; k++) {
                double mx = (k & 4) != 0 ? x1 : x0;
                double my = (k & 2) != 0 ? PANEL_Y1 : PANEL_Y0;
                double mz = (k & 1) != 0 ? PANEL_Z1 : PANEL_Z0;
                c[k] = rotated(mx, my, mz);
            }
            // Each of the 8 corners connects along the 3 axes that vary it.
            Vec3[][] rim = new Vec3[12][];
            int n = 0;
            for (int k = 0; k < 8; k++) {
                for (int axis : new int[]{1, 2, 4}) {
                    int m = k | axis;
                    // Only corners without the axis bit start an edge. That gives 4 corners times
                    // 3 axes, exactly 12 edges, with none counted twice.
                    if (m == k) continue;
                    rim[n++] = new Vec3[]{c[k], c[m]};
                }
            }
            all[i] = rim;
        }
        return all;
    }

    /** Pixel point rotated about the x axis at the pivot, mapped to
     *  block units with x and z flipped. */
    private static Vec3 rotated(double mx, double my, double mz) {
        double dy = my - PIVOT_Y, dz = mz - PIVOT_Z;
        double y = PIVOT_Y + dy * COS + dz * SIN;
        double z = PIVOT_Z - dy * SIN + dz * COS;
        // Flipping x and z maps the pixel frame onto block-local north-facing coordinates, for
        // example pixel x 2 maps to 0.875.
        return new Vec3((16 - mx) / 16, y / 16, (16 - z) / 16);
    }
}
