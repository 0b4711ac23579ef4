package com.valneren.aeroworks.content.controls.console;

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
 * Replaces the block highlight of a console desk: the frame's outline shape
 * plus the twelve edges of the tilted control panel.
 */
public final class ConsoleDeskOutlineRenderer {

    /** Panel box bounds in model pixels, before tilting. */
    private static final double PANEL_Y0 = 13.6, PANEL_Y1 = 15.6, PANEL_Z0 = 7.725, PANEL_Z1 = 20.725;
    /** Pivot the panel is tilted about, in model pixels. */
    private static final double PIVOT_Y = 7.575;
    /**
     * The pivot, like the panel bounds, is in model pixels, not block units.
     */
    private static final double PIVOT_Z = 10.375;
    /** Panel tilt of 22.5 degrees. */
    private static final double COS = Math.cos(Math.toRadians(22.5));
    private static final double SIN = Math.sin(Math.toRadians(22.5));

    // Panel edges per connection flags (east | west << 1).
    private static final Vec3[][][] PANEL_EDGES = buildPanelEdges();

    private ConsoleDeskOutlineRenderer() {}

    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client level there is no state to read, so the vanilla outline is kept.
        if (mc.level == null) return;

        BlockHitResult hit = event.getTarget();
        BlockPos pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof ConsoleDeskBlock desk))
            return;

        // Replace the vanilla outline entirely.
        event.setCanceled(true);

        PoseStack ms = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        ms.pushPose();
        // Line vertices are relative to the camera, so the pose is moved to the block corner from
        // the camera position.
        ms.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        PoseStack.Pose pose = ms.last();
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());

        desk.outlineShapeFor(state).forAllEdges((x0, y0, z0, x1, y1, z1) ->
            line(pose, lines, new Vec3(x0, y0, z0), new Vec3(x1, y1, z1)));

        if (desk.hasPanelOutline()) {
            Direction facing = state.getValue(ConsoleBlock.FACING);
            // Negated because facing yaw and yRot turn in opposite senses; the panel corners are
            // modelled facing north.
            float yaw = (float) -Math.toRadians(facing.toYRot());
            boolean ceiling = ConsoleBlock.isCeiling(state);
            for (Vec3[] edge : PANEL_EDGES[ConsoleDeskBlock.flagIndex(state)])
                line(pose, lines, transform(edge[0], yaw, ceiling), transform(edge[1], yaw, ceiling));
        }

        // Pops the pose pushed above, so the stack stays balanced for other renderers.
        ms.popPose();
    }

    /** One outline segment in the default highlight colour. */
    private static void line(PoseStack.Pose pose, VertexConsumer lines, Vec3 a, Vec3 b) {
        // The line render type uses the normal as the line direction, so both vertices take the
        // segment's direction.
        Vec3 normal = b.subtract(a).normalize();
        lines.addVertex(pose, (float) a.x, (float) a.y, (float) a.z)
            .setColor(0f, 0f, 0f, 0.4f)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        lines.addVertex(pose, (float) b.x, (float) b.y, (float) b.z)
            .setColor(0f, 0f, 0f, 0.4f)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /** Block-unit point about the centre: rolled for a ceiling desk, then rotated by facing. */
    private static Vec3 transform(Vec3 p, float yaw, boolean ceiling) {
        Vec3 local = p.subtract(0.5, 0.5, 0.5);
        // Negating x and y about the centre matches the roll used for ceiling shapes in the block
        // class.
        if (ceiling) local = new Vec3(-local.x, -local.y, local.z);
        return local.yRot(yaw).add(0.5, 0.5, 0.5);
    }

    /** The panel box's twelve edges for each connection combination. */
    private static Vec3[][][] buildPanelEdges() {
        Vec3[][][] byFlags = new Vec3[4][][];
        for (int flags = 0; flags < 4; flags++) {
            // Bounds follow the block shapes' body widths with a small x offset; bit 1 opens the
            // low-x side, bit 0 the high-x side.
            double minX = (flags & 2) != 0 ? 0.0125 : 2.0125;
            double maxX = (flags & 1) != 0 ? 16.0125 : 14.0125;
            Vec3[] corners = new Vec3[8];
            for (int c = 0; c < 8; c++)
                corners[c] = rotated((c & 4) != 0 ? maxX : minX, (c & 2) != 0 ? PANEL_Y1 : PANEL_Y0,
                    (c & 1) != 0 ? PANEL_Z1 : PANEL_Z0);
            Vec3[][] edges = new Vec3[12][];
            int n = 0;
            for (int i = 0; i < 8; i++)
                for (int bit : new int[]{1, 2, 4}) {
                    int j = i | bit;
                    if (j != i) edges[n++] = new Vec3[]{corners[i], corners[j]};
                }
            byFlags[flags] = edges;
        }
        return byFlags;
    }

    private static Vec3 rotated(double x, double y, double z) {
        // Tilt about the pivot, then convert model pixels to block units.
        double dy = y - PIVOT_Y, dz = z - PIVOT_Z;
        double ry = PIVOT_Y + dy * COS + dz * SIN, rz = PIVOT_Z - dy * SIN + dz * COS;
        // x and z are flipped, 16 minus the value, to move the panel from its modelling frame into
        // the block's north-facing frame.
        return new Vec3((16 - x) / 16, ry / 16, (16 - rz) / 16);
    }
}
