/*
 * Keeps one Flywheel transformed instance per renderable part of each mounted module on the
 * console and re-poses them every frame. At construction and at each frame start, a text key built
 * from socket indices, module ids, orientations and nested heads is compared with the last one,
 * and only a change deletes and recreates all instances. Posing then stacks the block position,
 * the block-state rotation, the socket offset and orientation, and the live channel values read at
 * the partial tick. Light updates, crumbling and deletion all walk the same parts list.
 */
package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.valneren.aeroworks.content.controls.socket.SocketType;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/** Instances every mounted module on the console and poses it via {@link ModulePartRender#displayValues}. */
public class ConsoleVisual extends AbstractBlockEntityVisual<ConsoleBlockEntity> implements SimpleDynamicVisual {

    /**
     * Moving to the centre before rotating makes the facing rotation pivot about the block's
     * middle rather than its corner.
     */
    private static final float BLOCK_CENTER = 0.5f;

    /**
     * The socket index lets applyTransforms look up the socket's offset and the live module each
     * frame.
     */
    private record PartInstance(int socket, ModulePartRender.RenderPart part, TransformedInstance instance) {
    }

    private final List<PartInstance> parts = new ArrayList<>();
    /**
     * Last key a rebuild used; it matches the key of a console with nothing mounted, so such a
     * console never creates instances.
     */
    private String composition = "";

    public ConsoleVisual(VisualizationContext ctx, ConsoleBlockEntity be, float partialTick) {
        super(ctx, be, partialTick);
        // Building and posing here means the visual shows correct parts before its first frame.
        rebuildIfNeeded();
        applyTransforms(partialTick);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // The rebuild must come first so freshly created instances are posed in the same frame.
        rebuildIfNeeded();
        applyTransforms(context.partialTick());
    }

    /** The mounted ids, their orientations, and every head — what a rebuild keys on. */
    private String compositionKey() {
        StringBuilder sb = new StringBuilder();
        // Example: a module on socket 2 with one head under sub-socket a gives "2:" + module key +
        // "{a=" + head key + ",}" + ";".
        for (int i = 0; i < blockEntity.socketCount(); i++) {
            var module = blockEntity.module(i);
            if (module != null) {
                sb.append(i).append(':');
                appendModuleKey(sb, module);
                sb.append(';');
            }
        }
        return sb.toString();
    }

    /** One module's contribution: its id, orientation, then any nested heads' in brackets. */
    private static void appendModuleKey(StringBuilder sb, MountedModule module) {
        sb.append(ModuleTypes.idOf(module.type())).append('@').append(module.config().orientation());
        if (!module.heads().isEmpty()) {
            sb.append('{');
            for (Map.Entry<String, MountedModule> entry : module.heads().entrySet()) {
                sb.append(entry.getKey()).append('=');
                appendModuleKey(sb, entry.getValue());
                sb.append(',');
            }
            sb.append('}');
        }
    }

    private void rebuildIfNeeded() {
        String key = compositionKey();
        // An equal key means the same modules, orientations and heads, so existing instances are
        // kept and only re-posed.
        if (key.equals(composition)) {
            return;
        }
        composition = key;
        // Old instances are deleted before the list is cleared; otherwise they would stay drawn
        // with nothing left to delete them.
        for (PartInstance part : parts) {
            part.instance().delete();
        }
        parts.clear();
        for (int socket = 0; socket < blockEntity.socketCount(); socket++) {
            var module = blockEntity.module(socket);
            if (module == null) {
                continue;
            }
            // Falls back to the module's first shank when the socket index is out of range.
            List<Socket> sockets = blockEntity.sockets();
            SocketType socketType = socket < sockets.size()
                ? sockets.get(socket).type()
                : module.type().shanks().get(0);
            for (ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socketType)) {
                PartialModel partial = ModulePartials.get(part.model());
                // A part without a registered partial model gets no instance at all.
                if (partial == null) {
                    continue;
                }
                TransformedInstance instance = instancerProvider()
                    .instancer(InstanceTypes.TRANSFORMED, Models.partial(partial))
                    .createInstance();
                parts.add(new PartInstance(socket, part, instance));
                // New instances are lit at once instead of waiting for the next updateLight call.
                relight(instance);
            }
        }
    }

    private void applyTransforms(float partialTick) {
        List<Socket> sockets = blockEntity.sockets();
        Quaternionf rotation = ConsoleBlock.rotationFor(blockEntity.getBlockState());
        // Ceiling mounts mirror the parts.
        boolean mirrored = ConsoleBlock.isCeiling(blockEntity.getBlockState());

        for (PartInstance entry : parts) {
            // A part whose socket no longer exists keeps its previous transform.
            if (entry.socket() >= sockets.size()) {
                continue;
            }
            Socket socket = sockets.get(entry.socket());
            Vec3 offset = socket.offset();
            TransformedInstance instance = entry.instance();
            // Order matters: shift to the block centre, apply the facing rotation, move to the
            // socket point relative to the centre, apply the socket orientation, then shift half a
            // block in x and z so the model's base centre lands on the socket point.
            instance.setIdentityTransform()
                .translate(getVisualPosition())
                .translate(BLOCK_CENTER, BLOCK_CENTER, BLOCK_CENTER)
                .rotate(rotation)
                .translate(offset.x - BLOCK_CENTER, offset.y - BLOCK_CENTER, offset.z - BLOCK_CENTER)
                .rotate(socket.orientation())
                .translate(-BLOCK_CENTER, 0, -BLOCK_CENTER);
            // Fetch the live module for its current channel values.
            int socketIndex = entry.socket();
            var module = blockEntity.module(socketIndex);
            // The module can be gone since the last rebuild; the part then keeps only its base
            // transform until the next frame's rebuild removes it.
            if (module == null) {
                continue;
            }
            ModulePartRender.apply(instance, entry.part(),
                ModulePartRender.displayValues(module, id -> blockEntity.channelValueAt(socketIndex, id, partialTick)),
                socket.orientation(), mirrored);
            // Marks the instance data dirty so the new transform is uploaded.
            instance.setChanged();
        }
    }

    @Override
    public void updateLight(float partialTick) {
        for (PartInstance part : parts) {
            relight(part.instance());
        }
    }

    @Override
    public void collectCrumblingInstances(Consumer<@Nullable Instance> consumer) {
        for (PartInstance part : parts) {
            consumer.accept(part.instance());
        }
    }

    @Override
    protected void _delete() {
        for (PartInstance part : parts) {
            part.instance().delete();
        }
        parts.clear();
    }
}
