/*
 * Draws a console-block item either as its baked model or, when its controller contents hold
 * modules, as the console block with those modules' parts built on it. render first checks that
 * the item places a ConsoleBlock, then assemblies pairs each filled socket of that block with the
 * flattened parts of the module in the matching content slot. Each part's partial is placed by its
 * socket's offset and orientation, posed with every channel at zero, and drawn into one cutout
 * buffer inside a single pushed pose that render pops before returning.
 */
package com.valneren.aeroworks.content.controls.console;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Item rendering for a controller item: the console block model with each socketed module's parts
 * assembled on it at rest. Uses the same per-part transform as {@link ConsoleRenderer}, without the
 * block's facing rotation. Without any socketed modules, the baked model is drawn instead.
 */
public class ConsoleItemRenderer extends CustomRenderedItemModelRenderer {
    /**
     * Block state handed to every cached partial lookup; an item has no placed state, so no facing
     * comes from it.
     */
    private static final BlockState REFERENCE_STATE = Blocks.AIR.defaultBlockState();
    /** The resting orientation: every item control rests at zero deflection. */
    private static final ModulePartRender.ChannelValues REST = id -> 0f;
    /**
     * Half a block: the offset between the corner-based block model space and the centre that
     * partials are rotated about.
     */
    private static final float BLOCK_CENTER = 0.5f;

    @Override
    protected void render(final ItemStack stack, final CustomRenderedItemModel model,
        final PartialItemModelRenderer renderer, final ItemDisplayContext transformType, final PoseStack ms,
        final MultiBufferSource buffer, final int light, final int overlay) {
        // A non-block item, or a BlockItem for some other block, gives null here and so an empty
        // assembly list below.
        final ConsoleBlock block = stack.getItem() instanceof BlockItem blockItem
            && blockItem.getBlock() instanceof ConsoleBlock console
            ? console : null;
        final List<SocketAssembly> assemblies = block == null ? List.of() : assemblies(stack, block);
        if (assemblies.isEmpty()) {
            // Nothing socketed, or not a console item: the baked model.
            renderer.render(model.getOriginalModel(), light);
            return;
        }
        // Pushed here and popped after the loop so the caller's PoseStack is left as it was; the
        // early return above never pushes.
        ms.pushPose();
        // Half a turn about Y, then move the block's centre to the origin.
        ms.mulPose(Axis.YP.rotationDegrees(180f));
        ms.translate(-BLOCK_CENTER, -BLOCK_CENTER, -BLOCK_CENTER);
        final VertexConsumer vb = buffer.getBuffer(RenderType.cutout());
        // The console body uses the block's default state, so it is drawn in that state's facing.
        CachedBuffers.block(block.defaultBlockState()).light(light).renderInto(ms, vb);
        for (final SocketAssembly assembly : assemblies) {
            final Socket socket = assembly.socket();
            final Vec3 offset = socket.offset();
            for (final ModulePartRender.RenderPart part : assembly.parts()) {
                final PartialModel partial = ModulePartials.get(part.model());
                // Parts whose model has no registered partial are skipped, so the rest of the item
                // still draws.
                if (partial == null) {
                    continue;
                }
                // Same order as ConsoleRenderer.renderSafe, minus the block facing: local offset
                // -> surface rotation -> rest alignment.
                SuperByteBuffer partBuffer = CachedBuffers.partial(partial, REFERENCE_STATE);
                // The first two translations sum to the socket offset. Read from the last call
                // back, the mesh's horizontal centre (0.5, 0.5) moves to the origin, is turned by
                // the socket orientation, then is placed at the offset, so a socket at (0.5, 1,
                // 0.5) centres the part on the block's top face.
                partBuffer = partBuffer.translate(BLOCK_CENTER, 0f, BLOCK_CENTER)
                    .translate(offset.x - BLOCK_CENTER, offset.y, offset.z - BLOCK_CENTER)
                    .rotate(socket.orientation())
                    .translate(-BLOCK_CENTER, 0f, -BLOCK_CENTER);
                // The false flag stands where ConsoleRenderer passes true for ceiling consoles;
                // item parts are never mirrored.
                ModulePartRender.apply(partBuffer, part, REST, socket.orientation(), false);
                partBuffer.light(light).renderInto(ms, vb);
            }
        }
        ms.popPose();
    }

    private record SocketAssembly(Socket socket, List<ModulePartRender.RenderPart> parts) {
    }

    private static List<SocketAssembly> assemblies(final ItemStack stack, final ConsoleBlock block) {
        final ControllerContents contents =
            stack.getOrDefault(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY);
        final List<Socket> sockets = block.sockets();
        final List<SocketAssembly> assemblies = new ArrayList<>();
        // Content slot i is read for the block's socket i; slots for which fromStack returns null
        // add nothing, so empty sockets produce no parts.
        for (int i = 0; i < sockets.size(); i++) {
            final MountedModule module = MountedModule.fromStack(contents.module(i));
            if (module != null) {
                assemblies.add(new SocketAssembly(sockets.get(i),
                    ModulePartRender.flatten(module, sockets.get(i).type())));
            }
        }
        return assemblies;
    }
}
