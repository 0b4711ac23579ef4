package com.valneren.aeroworks.content.controls.console;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders each socket's module parts, posed by that module's current channel values as reported by
 * {@link ConsoleBlockEntity#channelValueAt}. Skipped when Flywheel visualization is supported.
 */
public class ConsoleRenderer extends SafeBlockEntityRenderer<ConsoleBlockEntity> {
    /** The center every partial model is built about. */
    private static final float BLOCK_CENTER = 0.5f;

    public ConsoleRenderer(final BlockEntityRendererProvider.Context context) {
    }

    /** Assembled modules can stick out past the block: the box extends one block past every face. */
    @Override
    public AABB getRenderBoundingBox(final ConsoleBlockEntity be) {
        final BlockPos p = be.getBlockPos();
        // The box spans from one block below the position to two above it, a 3x3x3 cube centred on
        // the block.
        return new AABB(p.getX() - 1.0, p.getY() - 1.0, p.getZ() - 1.0,
            p.getX() + 2.0, p.getY() + 2.0, p.getZ() + 2.0);
    }

    @Override
    protected void renderSafe(final ConsoleBlockEntity be, final float partialTicks, final PoseStack ms,
        final MultiBufferSource buffer, final int light, final int overlay) {
        // With visualization supported this renderer draws nothing, so the two paths never draw
        // parts twice.
        if (VisualizationManager.supportsVisualization(be.getLevel())) {
            return; // Flywheel visualization handles the modules.
        }
        final List<Socket> sockets = be.sockets();
        final Quaternionf rotation = ConsoleBlock.rotationFor(be.getBlockState());
        // Ceiling placement renders parts mirrored; apply receives this flag for every part.
        final boolean mirrored = ConsoleBlock.isCeiling(be.getBlockState());
        final VertexConsumer vb = buffer.getBuffer(RenderType.cutout());
        for (int i = 0; i < sockets.size(); i++) {
            // An effectively final copy of the index, needed for the lambda below.
            final int socketIndex = i;
            final MountedModule module = be.module(i);
            if (module == null) {
                continue;
            }
            final Socket socket = sockets.get(i);
            final Vec3 offset = socket.offset();
            // Each partial is built about the block center: rotate it into the block's facing about
            // the center, move it to the socket's offset, apply the socket's surface orientation, then
            // shift back so the part sits on the surface.
            for (final ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socket.type())) {
                final PartialModel partial = ModulePartials.get(part.model());
                if (partial == null) {
                    continue;
                }
                SuperByteBuffer partBuffer = CachedBuffers.partial(partial, be.getBlockState());
                // Order matters: the facing rotation must come before the socket offset so offsets
                // turn with the block.
                partBuffer = partBuffer.translate(BLOCK_CENTER, BLOCK_CENTER, BLOCK_CENTER)
                    .rotate(rotation).translate(offset.x - BLOCK_CENTER, offset.y - BLOCK_CENTER, offset.z - BLOCK_CENTER)
                    .rotate(socket.orientation()).translate(-BLOCK_CENTER, 0f, -BLOCK_CENTER);
                final ModulePartRender.ChannelValues values =
                    ModulePartRender.displayValues(module, id -> be.channelValueAt(socketIndex, id, partialTicks));
                ModulePartRender.apply(partBuffer, part, values, socket.orientation(), mirrored);
                partBuffer.light(light).renderInto(ms, vb);
            }
        }
    }
}
