package com.valneren.aeroworks.content.controls.socket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valneren.aeroworks.content.controls.SubLevelPoseClient;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleClientRaycast;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.ModuleStyles;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Objects;
import java.util.function.Predicate;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-only tick and render hooks that outline console mounts and draw a translucent preview of
 * the held module.
 */
public final class SocketPlacementClient {
    private static final float OUTLINE_LINE_WIDTH = 1f / 64f;
    // Height of the fallback box drawn over a free mount.
    private static final float PLACEMENT_BOX_HEIGHT = 0.125f;
    // Free mounts the held module fits natively, or the one being aimed at.
    private static final int PLACEMENT_COLOR = 0x55FF55;
    // Other free mounts the held module could go into.
    private static final int ADAPTER_COLOR = 0x2E8B57;
    private static final float ADAPTER_LINE_WIDTH = 1f / 96f;
    // Lifts the non-highlighted boxes slightly above the mount plane.
    private static final float ADAPTER_RING_LIFT = 1f / 32f;
    /**
     * Alpha out of 255 applied to every ghost part, so the preview shows through.
     */
    private static final int GHOST_ALPHA = 110;
    // Mount the wrench would remove.
    private static final int REMOVE_COLOR = 0xFF5555;
    // Module the held style material would restyle.
    private static final int RESTYLE_COLOR = 0xE9975B;
    // Wire tool outlines.
    private static final int WIRE_CHANNEL_COLOR = 0x5FD0FF;
    private static final int WIRE_HINT_COLOR = 0xFFDD4D;
    private static final int WIRE_HINT_AIMED_COLOR = 0xFFF2A0;
    private static final int WIRE_SOURCE_COLOR = 0x55C868;

    private SocketPlacementClient() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Cleared first each tick so the highlight and outline passes below start from fresh
        // raycast state.
        ConsoleClientRaycast.clearNearby();
        showRemovalHighlight();
        showRestyleHighlight();
        showPlacementOutlines();
    }

    private static void showPlacementOutlines() {
        Target target = findTarget();
        if (target == null) return;

        ConsoleBlockEntity console = target.console;
        // The free mount under the cursor, if any; it gets the highlighted outline.
        ConsoleBlockEntity.MountTarget ghost = ghostMount(console, target, Minecraft.getInstance().player);
        for (ConsoleBlockEntity.MountSpot spot : console.freeMounts(target.type)) {
            ConsoleBlockEntity.MountTarget mount = spot.target();
            // One outline entry per console, socket and sub-path; a null sub-path becomes an empty
            // suffix, so each mount keeps its own outline across ticks.
            String key = "aeroworks_socket_" + console.getBlockPos().asLong()
                    + "_" + mount.socket() + "_" + (mount.subPath() == null ? "" : mount.subPath());
            // Exact means the slot type is one of the module's own shanks rather than a fit
            // through another accepted type.
            boolean exact = target.type.shanks().contains(spot.slotType());
            boolean aimed = ghost != null
                    && ghost.socket() == mount.socket() && Objects.equals(ghost.subPath(), mount.subPath());
            // Aimed slots are highlighted even when they are not an exact fit.
            boolean highlighted = exact || aimed;
            // An aimed slot outlines the held module's actual preview bounds.
            AABB box = aimed ? ghostHugBounds(console, target, mount, spot.frame()) : null;
            if (box == null) {
                // Otherwise a flat box the size of the slot's footprint.
                float half = spot.slotType().halfExtent();
                // Unhighlighted boxes sit ADAPTER_RING_LIFT (1/32 block) above the mount so they
                // don't overlap highlighted ones in the same plane.
                float lift = highlighted ? 0f : ADAPTER_RING_LIFT;
                // For a 16-pixel footprint, half is 0.5, giving a box 1 block wide and 0.125 tall.
                box = new AABB(-half, lift, -half, half, lift + PLACEMENT_BOX_HEIGHT, half);
            }
            Outliner.getInstance()
                    .showOutline(key, new OrientedBoxOutline(box, spot.frame(), console))
                    .colored(highlighted ? PLACEMENT_COLOR : ADAPTER_COLOR)
                    .lineWidth(highlighted ? OUTLINE_LINE_WIDTH : ADAPTER_LINE_WIDTH);
        }
    }

    /** The free mount under the player's cursor for the held module, if any. */
    @Nullable
    private static ConsoleBlockEntity.MountTarget ghostMount(
            ConsoleBlockEntity console, Target target, @Nullable Player player) {
        if (player == null) return null;
        Ray ray = eyeRay(player);
        return console.nearestFreeMount(ray.from(), ray.to(), target.type);
    }

    /** The player's eye ray across their block interaction range. */
    private record Ray(Vec3 from, Vec3 to) {}

    /**
     * Ray from the eye along the view vector, as long as the player's block interaction range; a
     * partial tick of 1.0 takes the current look direction.
     */
    private static Ray eyeRay(Player player) {
        Vec3 from = player.getEyePosition();
        return new Ray(from, from.add(player.getViewVector(1.0f).scale(player.blockInteractionRange())));
    }

    /**
     * Draws a translucent ghost of the held module's parts at the mount it would be placed into.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Runs only at this stage, so the ghost draws after block entities and the event's other
        // stages are ignored.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Target target = findTarget();
        if (target == null) return;
        ConsoleBlockEntity console = target.console;
        ConsoleBlockEntity.MountTarget free = ghostMount(console, target, Minecraft.getInstance().player);
        if (free == null) return;
        int ghostSocket = free.socket();
        @Nullable String headPath = free.subPath();
        // Sub-paths containing "/" are two or more levels deep and get no ghost.
        if (headPath != null && headPath.contains("/")) return; // no preview for deeper nesting

        float partialTick = AnimationTickHolder.getPartialTicks();
        Preview ghost = buildPreview(console, target.held, ghostSocket, headPath, partialTick);
        if (ghost == null) return;
        MountedModule preview = ghost.module();
        ModulePartRender.ChannelValues values = ModulePartRender.displayValues(preview, ghost.values());
        Socket socket = console.sockets().get(ghostSocket);
        BlockPos pos = console.getBlockPos();

        Vec3 camera = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType renderType = RenderType.translucentMovingBlock();

        Vec3 offset = socket.offset();
        Quaternionf rotation = ConsoleBlock.rotationFor(console.getBlockState());
        boolean mirrored = ConsoleBlock.isCeiling(console.getBlockState());
        // For a nested preview, draw only the parts below the previewed head.
        Predicate<String> partFilter = partsUnder(headPath);
        // The pose is pushed here and popped after the loop, so the console translation does not
        // leak into later rendering.
        ms.pushPose();
        SubLevelPoseClient.translateTo(ms, console, pos.getX(), pos.getY(), pos.getZ(), camera, partialTick);
        for (ModulePartRender.RenderPart part : ModulePartRender.flatten(preview, socket.type())) {
            if (!partFilter.test(part.prefix())) continue;
            PartialModel partial = ModulePartials.get(part.model());
            if (partial == null) continue;
            // Rotates about the block centre to the console's facing, moves to the socket offset,
            // applies the socket orientation, then recentres x and z on the socket; the order
            // matters because each step acts in the frame left by the previous one.
            SuperByteBuffer buffer = CachedBuffers.partial(partial, console.getBlockState())
                    .translate(0.5, 0.5, 0.5)
                    .rotate(rotation)
                    .translate(offset.x - 0.5, offset.y - 0.5, offset.z - 0.5)
                    .rotate(socket.orientation())
                    .translate(-0.5, 0, -0.5);
            ModulePartRender.apply(buffer, part, values, socket.orientation(), mirrored);
            buffer.color(255, 255, 255, GHOST_ALPHA)
                    .light(LightTexture.FULL_BRIGHT)
                    .renderInto(ms, buffers.getBuffer(renderType));
        }
        ms.popPose();
        // Flushes the translucent batch now so the ghosts are drawn in this stage.
        buffers.endBatch(renderType);
    }

    /** With a Create wrench in hand, outlines the occupied mount the ray hits first in red. */
    private static void showRemovalHighlight() {
        Player player = Minecraft.getInstance().player;
        // Only a Create wrench in the main hand turns on the removal outline.
        if (player == null || !(player.getMainHandItem().getItem() instanceof WrenchItem)) return;
        ConsoleBlockEntity console = aimedConsole();
        if (console == null) return;
        Ray ray = eyeRay(player);
        ConsoleBlockEntity.MountTarget target = console.nearestOccupiedMount(ray.from(), ray.to());
        if (target == null) return;
        showMountOutline(console, target, "aeroworks_wrench_", REMOVE_COLOR);
    }

    /** With a style material in hand, outlines the top-level module it would restyle, if its
     *  restyled type still fits the socket. */
    private static void showRestyleHighlight() {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        if (!ModuleStyles.isStyleMaterial(held)) return;
        ConsoleBlockEntity console = aimedConsole();
        // Consoles with a controller get no restyle outline.
        if (console == null || console.hasController()) return;
        Ray ray = eyeRay(player);
        ConsoleBlockEntity.MountTarget target = console.nearestMountedModule(ray.from(), ray.to());
        if (target == null || target.subPath() != null) return; // top-level modules only
        MountedModule module = console.module(target.socket());
        ModuleType newType = module == null ? null : ModuleStyles.targetFor(module.type(), held);
        // The outline shows only when the restyled type still fits the socket's type.
        if (newType == null || !newType.fits(console.sockets().get(target.socket()).type())) return;
        showMountOutline(console, target, "aeroworks_restyle_", RESTYLE_COLOR);
    }

    /** The console the player is aiming at, if any. */
    @Nullable
    private static ConsoleBlockEntity aimedConsole() {
        Minecraft mc = Minecraft.getInstance();
        // Only a block hit on a loaded level counts; any other hit result means no console.
        if (mc.level == null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return null;
        return mc.level.getBlockEntity(hit.getBlockPos()) instanceof ConsoleBlockEntity c ? c : null;
    }

    /** Outlines the volume of the mount's parts in the mount's frame. */
    private static void showMountOutline(
            ConsoleBlockEntity console, ConsoleBlockEntity.MountTarget target, String keyPrefix, int color) {
        Matrix4f frame = console.mountFrameFor(target);
        if (frame == null) return;
        AABB box = mountTargetBounds(console, target, frame, AnimationTickHolder.getPartialTicks());
        if (box == null) return;
        Outliner.getInstance()
                .showOutline(keyPrefix + console.getBlockPos().asLong(), new OrientedBoxOutline(box, frame, console))
                .colored(color)
                .lineWidth(OUTLINE_LINE_WIDTH);
    }

    public record ModuleBox(AABB bounds, Matrix4f frame) {}

    /** A mounted module's bounds in its own frame. If the sub-path has no mount frame, falls back
     *  to the socket's top-level mount. Null when there is no module. */
    @Nullable
    public static ModuleBox moduleBox(ConsoleBlockEntity console, int socket, @Nullable String subPath) {
        // Falls back to the socket's top-level mount when the sub-path has no frame; the parts
        // filter then changes to match the target actually used.
        ConsoleBlockEntity.MountTarget target = new ConsoleBlockEntity.MountTarget(socket, subPath);
        Matrix4f frame = console.mountFrameFor(target);
        if (frame == null && subPath != null) {
            target = new ConsoleBlockEntity.MountTarget(socket, null);
            frame = console.mountFrameFor(target);
        }
        if (frame == null) return null;
        String path = target.subPath();
        AABB box = mountLocalBounds(
                console, target.socket(), frame, AnimationTickHolder.getPartialTicks(),
                path == null ? String::isEmpty : partsUnder(path));
        return box == null ? null : new ModuleBox(box, frame);
    }

    /** Part-prefix filter: parts nested under the given sub-path, or every part when it is null. */
    private static Predicate<String> partsUnder(@Nullable String subPath) {
        if (subPath == null) return prefix -> true;
        // The trailing "/" stops "a" from matching a sibling such as "ab/...".
        String head = subPath + "/";
        return prefix -> prefix.startsWith(head);
    }

    /** Outlines a mounted module in its own frame with the given colour. */
    public static void showModuleOutline(ConsoleBlockEntity console, int socket, @Nullable String subPath, int color) {
        ModuleBox box = moduleBox(console, socket, subPath);
        if (box == null) return;
        Outliner.getInstance()
                .showOutline(
                        "aeroworks_cable_module_" + console.getBlockPos().asLong() + "_" + mountKey(socket, subPath),
                        new OrientedBoxOutline(box.bounds(), box.frame(), console))
                .colored(color)
                .lineWidth(OUTLINE_LINE_WIDTH);
    }

    /** Marks a module that can be a wire source; the aimed one is brighter and thicker. */
    public static void showWireSourceHint(ConsoleBlockEntity console, int socket, @Nullable String subPath, boolean aimed) {
        ModuleBox box = moduleBox(console, socket, subPath);
        if (box == null) return;
        Outliner.getInstance()
                .showOutline(
                        "aeroworks_cable_hint_" + console.getBlockPos().asLong() + "_" + mountKey(socket, subPath),
                        new OrientedBoxOutline(box.bounds(), box.frame(), console))
                .colored(aimed ? WIRE_HINT_AIMED_COLOR : WIRE_HINT_COLOR)
                .lineWidth(aimed ? OUTLINE_LINE_WIDTH : ADAPTER_LINE_WIDTH);
    }

    /** Outlines the module a wire is being drawn from. */
    public static void showWireSourceOutline(ConsoleBlockEntity console, int socket, @Nullable String subPath) {
        showModuleOutline(console, socket, subPath, WIRE_SOURCE_COLOR);
    }

    /** Outline key part, so sub-path outlines don't share an entry with the base module's. */
    private static String mountKey(int socket, @Nullable String subPath) {
        return subPath == null ? String.valueOf(socket) : socket + "_" + subPath;
    }

    /** Outlines the module whose wire channel is being selected. */
    public static void showWireChannelHighlight(ConsoleBlockEntity console, int socket, @Nullable String subPath) {
        ModuleBox box = moduleBox(console, socket, subPath);
        if (box == null) return;
        Outliner.getInstance()
                .showOutline(
                        "aeroworks_wire_channel_" + console.getBlockPos().asLong(),
                        new OrientedBoxOutline(box.bounds(), box.frame(), console))
                .colored(WIRE_CHANNEL_COLOR)
                .lineWidth(OUTLINE_LINE_WIDTH);
    }

    /** Bounds of one mount's parts: every part for a top-level mount, only the parts under the
     *  sub-path otherwise. */
    @Nullable
    private static AABB mountTargetBounds(ConsoleBlockEntity console, ConsoleBlockEntity.MountTarget target, Matrix4f frame, float partialTick) {
        return mountLocalBounds(console, target.socket(), frame, partialTick, partsUnder(target.subPath()));
    }

    /** Bounds of the socket's mounted module parts that pass the filter, in the given frame. */
    @Nullable
    private static AABB mountLocalBounds(ConsoleBlockEntity console, int socket, Matrix4f frame, float partialTick,
            Predicate<String> partFilter) {
        MountedModule module = console.module(socket);
        if (module == null) return null;
        Socket slot = console.sockets().get(socket);
        Matrix4f base = console.socketMatrix(socket);
        ModulePartRender.ChannelValues values = ModulePartRender.displayValues(module,
                id -> console.channelValueAt(socket, id, partialTick));
        return tightLocalBounds(module, slot.type(), base, slot.orientation(),
                ConsoleBlock.isCeiling(console.getBlockState()), frame, partFilter, values);
    }

    /** Bounds of the held module's preview at the given mount, in the given frame. */
    @Nullable
    private static AABB ghostHugBounds(ConsoleBlockEntity console, Target target, ConsoleBlockEntity.MountTarget mount,
            Matrix4f frame) {
        String headPath = mount.subPath();
        // Same depth limit as the ghost render; a null result makes the caller fall back to the
        // flat footprint box.
        if (headPath != null && headPath.contains("/")) return null;
        float partialTick = AnimationTickHolder.getPartialTicks();
        Preview preview = buildPreview(console, target.held, mount.socket(), headPath, partialTick);
        if (preview == null) return null;
        Socket socket = console.sockets().get(mount.socket());
        Matrix4f base = console.socketMatrix(mount.socket());
        return tightLocalBounds(preview.module(), socket.type(), base, socket.orientation(),
                ConsoleBlock.isCeiling(console.getBlockState()), frame, partsUnder(headPath),
                ModulePartRender.displayValues(preview.module(), preview.values()));
    }

    /** Box around the filtered parts' model bounds, transformed by each part's matrix into the given
     *  frame and slightly inflated. Null when no part contributes. */
    @Nullable
    private static AABB tightLocalBounds(MountedModule module, SocketType socketType, Matrix4f base, Quaternionf orientation, boolean mirrored, Matrix4f frame, Predicate<String> partFilter, ModulePartRender.ChannelValues values) {
        // Parts are transformed into world-aligned socket space and then brought back into the
        // frame by this inverse, so the box aligns with the frame's axes.
        Matrix4f invFrame = new Matrix4f(frame).invert();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        boolean any = false;

        for (ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socketType)) {
            if (!partFilter.test(part.prefix())) continue;
            AABB local = ModulePartials.localBounds(part.model());
            if (local == null) continue;
            Matrix4f matrix = ModulePartRender.partMatrix(base, part, values, orientation, mirrored);

            // All eight corners of each part box are transformed, since a rotated box's extremes
            // can lie at any corner.
            for (double cx : new double[] {local.minX, local.maxX}) {
                for (double cy : new double[] {local.minY, local.maxY}) {
                    for (double cz : new double[] {local.minZ, local.maxZ}) {
                        Vector3f p = matrix.transformPosition(new Vector3f((float) cx, (float) cy, (float) cz));
                        invFrame.transformPosition(p);
                        minX = Math.min(minX, p.x);
                        minY = Math.min(minY, p.y);
                        minZ = Math.min(minZ, p.z);
                        maxX = Math.max(maxX, p.x);
                        maxY = Math.max(maxY, p.y);
                        maxZ = Math.max(maxZ, p.z);
                        any = true;
                    }
                }
            }
        }

        if (!any) return null;
        // Grown by 0.01 on every side so the outline lines don't sit exactly on the model faces.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(0.01);
    }

    /** The module to preview: the held module alone at a top-level mount, or the socket's module
     *  with the held one previewed at the given head path. */
    @Nullable
    private static Preview buildPreview(
            ConsoleBlockEntity console,
            ItemStack held,
            int socket,
            @Nullable String headPath,
            float partialTick) {
        if (headPath == null) {
            MountedModule module = MountedModule.fromStack(held);
            // A top-level preview has no live channels, so every channel reads 0.
            return module == null ? null : new Preview(module, id -> 0f);
        }

        MountedModule base = console.module(socket);
        MountedModule head = MountedModule.fromStack(held);
        if (base == null || head == null) return null;
        // A nested preview is the socket's current module with the held one put in at the head
        // path; a null result means no preview.
        MountedModule module = base.withPreviewHead(headPath, head);
        return module == null
                ? null
                : new Preview(module, id -> console.channelValueAt(socket, id, partialTick));
    }

    private record Preview(MountedModule module, ModulePartRender.ChannelValues values) {}

    private record Target(ConsoleBlockEntity console, ModuleType type, ItemStack held) {}

    /** A module item in the main hand while aiming at a console. */
    @Nullable
    private static Target findTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;

        // Both the module type and a non-empty stack are required.
        ModuleType type = ModuleItem.typeOf(mc.player.getMainHandItem());
        ItemStack held = mc.player.getMainHandItem();
        if (type == null || held.isEmpty()) return null;

        ConsoleBlockEntity console = aimedConsole();
        return console == null ? null : new Target(console, type, held);
    }
}
