/*
 * Draws each module mounted on a console block entity as Flywheel transformed instances and moves
 * them every frame. The constructor and beginFrame both call rebuildIfNeeded before
 * applyTransforms, so instances exist before they are placed. rebuildIfNeeded builds a key from
 * each socket's module type, orientation and nested heads. Only when that key differs from the
 * stored composition does it delete all instances and create one per flattened render part that
 * has a partial model. The parts list is the state shared by placement, lighting, crumbling and
 * deletion.
 */
package com.valneren.aeroworks.content.controls;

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

/**
 * Flywheel visual for the console: one {@link TransformedInstance} per module part, repositioned every frame through
 * {@link ModulePartRender}. Instances are only rebuilt when the set of modules changes.
 */
public class ConsoleVisual extends AbstractBlockEntityVisual<ConsoleBlockEntity> implements SimpleDynamicVisual {

    /**
     * Half a block; translating by it before rotating makes the block and socket rotations pivot
     * on the block's centre rather than its corner.
     */
    private static final float BLOCK_CENTER = 0.5F;

    /**
     * Keeps the socket index with each instance, so that applyTransforms can look up that socket's
     * offset and module again on every frame.
     */
    private record PartInstance(int socket, ModulePartRender.RenderPart part, TransformedInstance instance) {
    }

    private final List<PartInstance> parts = new ArrayList<>();
    /**
     * When no module is mounted the computed key is also empty, so the first rebuild returns at
     * once with nothing to build.
     */
    private String composition = "";

    public ConsoleVisual(VisualizationContext ctx, ConsoleBlockEntity blockEntity, float partialTick) {
        super(ctx, blockEntity, partialTick);
        rebuildIfNeeded();
        applyTransforms(partialTick);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        rebuildIfNeeded();
        applyTransforms(context.partialTick());
    }

    /** Everything that adds or removes an instance: the type and orientation of every module, nested heads included. */
    private String compositionKey() {
        StringBuilder key = new StringBuilder();
        // Example: modules in sockets 0 and 2 give "0:<module key>;2:<module key>;". Empty sockets
        // add nothing, but the socket index is part of the key, so moving a module between sockets
        // still forces a rebuild.
        for (int socket = 0; socket < blockEntity.socketCount(); socket++) {
            MountedModule module = blockEntity.module(socket);
            if (module == null) {
                continue;
            }
            key.append(socket).append(':');
            appendModuleKey(key, module);
            key.append(';');
        }
        return key.toString();
    }

    /**
     * Recurses into heads: each head appears as name=key inside braces with a trailing comma, so a
     * head added, removed or reoriented changes the parent's key.
     */
    private static void appendModuleKey(StringBuilder key, MountedModule module) {
        key.append(ModuleTypes.idOf(module.type())).append('@').append(module.config().orientation());
        if (!module.heads().isEmpty()) {
            key.append('{');
            for (Map.Entry<String, MountedModule> entry : module.heads().entrySet()) {
                key.append(entry.getKey()).append('=');
                appendModuleKey(key, entry.getValue());
                key.append(',');
            }
            key.append('}');
        }
    }

    private void rebuildIfNeeded() {
        String key = compositionKey();
        // With an unchanged key the frame only pays for building the string; existing instances
        // are kept.
        if (key.equals(composition)) {
            return;
        }
        composition = key;

        // Old instances are deleted before the list is cleared, otherwise they would stay in their
        // instancers and keep drawing.
        for (PartInstance part : parts) {
            part.instance().delete();
        }
        parts.clear();

        for (int socket = 0; socket < blockEntity.socketCount(); socket++) {
            MountedModule module = blockEntity.module(socket);
            if (module == null) {
                continue;
            }
            // A socket beyond the frame's list falls back to the module's first shank type.
            List<Socket> sockets = blockEntity.sockets();
            SocketType socketType = socket < sockets.size()
                    ? sockets.get(socket).type() : module.type().shanks().get(0);

            // flatten yields the render parts of the module and its heads for this socket type; a
            // part whose model has no partial gets no instance.
            for (ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socketType)) {
                PartialModel partial = ModulePartials.get(part.model());
                if (partial == null) {
                    continue;
                }
                TransformedInstance instance = instancerProvider()
                        .instancer(InstanceTypes.TRANSFORMED, Models.partial(partial))
                        .createInstance();
                parts.add(new PartInstance(socket, part, instance));
                // Lit once on creation so a new part is not drawn unlit until the next updateLight
                // call.
                relight(instance);
            }
        }
    }

    private void applyTransforms(float partialTick) {
        List<Socket> sockets = blockEntity.sockets();
        Quaternionf rotation = ConsoleBlock.rotationFor(blockEntity.getBlockState());
        boolean mirrored = ConsoleBlock.isCeiling(blockEntity.getBlockState());
        for (PartInstance entry : parts) {
            // A part built from the fallback shank type has no socket entry to take an offset
            // from, so it is not positioned.
            if (entry.socket() >= sockets.size()) {
                continue;
            }
            Socket socket = sockets.get(entry.socket());
            Vec3 offset = socket.offset();
            TransformedInstance instance = entry.instance();

            // Example with identity rotations and socket offset (0.5, 0.75, 0.5): the translations
            // sum to (0.5-0.5, 0.5+0.25, 0.5-0.5), so the model origin lands at (0, 0.75, 0)
            // within the block, centring a one-block-wide model over the socket.
            instance.setIdentityTransform()
                    .translate(getVisualPosition())
                    .translate(BLOCK_CENTER, BLOCK_CENTER, BLOCK_CENTER)
                    .rotate(rotation)
                    .translate(offset.x - BLOCK_CENTER, offset.y - BLOCK_CENTER, offset.z - BLOCK_CENTER)
                    .rotate(socket.orientation())
                    .translate(-BLOCK_CENTER, 0F, -BLOCK_CENTER);

            // Copied into a local that does not change, so the lambda below can capture it.
            int socketIndex = entry.socket();
            MountedModule module = blockEntity.module(socketIndex);
            // If the socket is now empty, the part keeps its socket placement but is neither
            // animated nor marked changed.
            if (module == null) {
                continue;
            }
            // Channel values are interpolated at partialTick through channelValueAt; the socket
            // orientation and the ceiling flag let the part's motion follow how the socket is
            // mounted.
            ModulePartRender.apply(instance, entry.part(),
                    ModulePartRender.displayValues(module,
                            id -> blockEntity.channelValueAt(socketIndex, id, partialTick)),
                    socket.orientation(), mirrored);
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
