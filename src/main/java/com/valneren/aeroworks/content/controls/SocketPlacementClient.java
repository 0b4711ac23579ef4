/*
 * Shows the client-side highlights around consoles. On each client tick it rebuilds the wrench
 * removal box and the placement outlines, and on each frame it draws a translucent ghost of the
 * held module. The tick path and the render path both start from findTarget, which needs a module
 * item in the main hand and a block hit on a console. Both then call ghostMount to cast the eye
 * ray to the nearest free mount for that module type. buildPreview and tightLocalBounds are
 * shared, so the drawn ghost and the box hugging it come from the same preview. Outline keys are
 * built from the console position, and for mounts also from the socket and sub-path, so repeated
 * calls address the same entries.
 */
package com.valneren.aeroworks.content.controls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Objects;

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
 * Client-only placement preview: outlines the free mounts for the held module
 * and renders a translucent ghost of it at the mount the player aims at. Also
 * draws the wrench removal and wire channel highlights.
 */
public final class SocketPlacementClient {

    private SocketPlacementClient() {
    }

    private static final float OUTLINE_LINE_WIDTH = 1 / 64f;
    /**
     * This is the height of the flat ring drawn at a mount when no tight ghost box is used: 0.125
     * blocks, which is 2 pixels.
     */
    private static final float PLACEMENT_BOX_HEIGHT = 0.125f;
    /**
     * Highlighted mounts use this color with OUTLINE_LINE_WIDTH. Mounts that are not highlighted
     * use ADAPTER_COLOR with the thinner ADAPTER_LINE_WIDTH.
     */
    private static final int PLACEMENT_COLOR = 0x55FF55;
    private static final int ADAPTER_COLOR = 0x2E8B57;
    private static final float ADAPTER_LINE_WIDTH = 1 / 96f;
    /** How high the outline of a non-highlighted mount hovers. */
    private static final float ADAPTER_RING_LIFT = 0.5f / 16f;
    /** Translucency of the held-module ghost. */
    private static final int GHOST_ALPHA = 110;
    /**
     * This color is used only for the wrench removal box.
     */
    private static final int REMOVE_COLOR = 0xFF5555;
    /** Cyan-blue, distinct from the green placement and red removal outlines. */
    private static final int WIRE_CHANNEL_COLOR = 0x5FD0FF;

    /**
     * Clears the nearby state of ConsoleClientRaycast first, then shows the wrench box and then
     * the placement outlines again for this tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ConsoleClientRaycast.clearNearby();
        showRemovalHighlight();
        showPlacementOutlines();
    }

    /**
     * Outlines each free mount that the console lists for the held module type. Nothing is shown
     * unless findTarget finds a console and a held module.
     */
    private static void showPlacementOutlines() {
        Target target = findTarget();
        if (target == null)
            return;
        ConsoleBlockEntity console = target.console;

        // The aimed mount is found once, before the loop, so that every spot can be compared
        // against it.
        ConsoleBlockEntity.MountTarget ghost = ghostMount(console, target, Minecraft.getInstance().player);

        for (ConsoleBlockEntity.MountSpot spot : console.freeMounts(target.type)) {
            ConsoleBlockEntity.MountTarget mount = spot.target();

            // The key combines the console position, the socket index and the sub-path, which is
            // empty for a socket's own mount, so each mount gets its own outline. For example,
            // socket 2 with no sub-path gives "aeroworks_socket_<pos>_2_".
            String key = "aeroworks_socket_" + console.getBlockPos().asLong() + "_" + mount.socket() + "_"
                    + (mount.subPath() == null ? "" : mount.subPath());

            // A spot is exact when its own slot size is among the held type's shanks.
            boolean exact = target.type.shanks().contains(spot.slotType());
            // Mounts match on socket index and sub-path. Objects.equals counts two null sub-paths,
            // which are top-level mounts, as equal.
            boolean aimed = ghost != null && ghost.socket() == mount.socket()
                    && Objects.equals(ghost.subPath(), mount.subPath());
            // Exact mounts highlight green but keep their flat ring; only the aimed
            // one becomes a tight AABB that hugs the ghost.
            boolean highlighted = exact || aimed;

            // ghostHugBounds returns null for nested heads, when there is no preview, or when no
            // part has bounds. In those cases the aimed mount falls back to the ring built below.
            AABB box = aimed ? ghostHugBounds(console, target, mount, spot.frame()) : null;
            if (box == null) {
                float half = spot.slotType().halfExtent();
                // Highlighted rings sit on the mount plane, and the others float half a pixel
                // above it. For example, a 16-pixel footprint gives half = 0.5, and a ring that is
                // not highlighted spans y from 0.03125 to 0.15625.
                float lift = highlighted ? 0 : ADAPTER_RING_LIFT;
                box = new AABB(-half, lift, -half, half, lift + PLACEMENT_BOX_HEIGHT, half);
            }

            Outliner.getInstance()
                    .showOutline(key, new OrientedBoxOutline(box, spot.frame(), console))
                    .colored(highlighted ? PLACEMENT_COLOR : ADAPTER_COLOR)
                    .lineWidth(highlighted ? OUTLINE_LINE_WIDTH : ADAPTER_LINE_WIDTH);
        }
    }

    /** The free mount the player is aiming at with the held module. */
    @Nullable
    private static ConsoleBlockEntity.MountTarget ghostMount(ConsoleBlockEntity console, Target target,
            @Nullable Player player) {
        if (player == null)
            return null;
        Ray ray = eyeRay(player);
        return console.nearestFreeMount(ray.from(), ray.to(), target.type);
    }

    private record Ray(Vec3 from, Vec3 to) {
    }

    /**
     * The ray runs from the eye along the view vector, which is taken at partial tick 1. It ends
     * at the player's block interaction range.
     */
    private static Ray eyeRay(Player player) {
        Vec3 from = player.getEyePosition();
        return new Ray(from, from.add(player.getViewVector(1).scale(player.blockInteractionRange())));
    }

    /**
     * Works only at the AFTER_BLOCK_ENTITIES stage. It runs findTarget and ghostMount again each
     * frame instead of reusing what the tick computed.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)
            return;
        Target target = findTarget();
        if (target == null)
            return;
        ConsoleBlockEntity console = target.console;
        ConsoleBlockEntity.MountTarget free = ghostMount(console, target, Minecraft.getInstance().player);
        if (free == null)
            return;

        int ghostSocket = free.socket();
        @Nullable
        String headPath = free.subPath();
        if (headPath != null && headPath.contains("/"))
            return; // only top-level heads get a ghost

        float partialTick = AnimationTickHolder.getPartialTicks();

        // The module as it would look with the held one placed at this mount.
        Preview ghost = buildPreview(console, target.held, ghostSocket, headPath, partialTick);
        if (ghost == null)
            return;
        MountedModule preview = ghost.module();

        // Channel values come from the preview: all zero for a fresh mount, or read live from the
        // console when a head is swapped.
        ModulePartRender.ChannelValues values = ModulePartRender.displayValues(preview, ghost.values());

        Socket socket = console.sockets().get(ghostSocket);
        BlockPos pos = console.getBlockPos();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType renderType = RenderType.translucentMovingBlock();

        Vec3 offset = socket.offset();
        // The console's block-state rotation and its ceiling flag are applied to every part,
        // matching how installed modules are positioned.
        Quaternionf rotation = ConsoleBlock.rotationFor(console.getBlockState());
        boolean mirrored = ConsoleBlock.isCeiling(console.getBlockState());
        // The trailing slash makes the prefix test match only parts under the head. For example,
        // head "a" gives "a/", which matches "a/b" but not "ab".
        String filter = headPath == null ? null : headPath + "/";

        // Translucent ghost: one flat alpha over the whole subtree, full-bright light.
        ms.pushPose();
        // The pose is placed at the console block's origin, and each part's buffer then adds the
        // offsets within the block.
        SubLevelPoseClient.translateTo(ms, console, pos.getX(), pos.getY(), pos.getZ(), camera, partialTick);
        for (ModulePartRender.RenderPart part : ModulePartRender.flatten(preview, socket.type())) {
            if (filter != null && !part.prefix().startsWith(filter))
                continue; // only the parts under the previewed head
            PartialModel partial = ModulePartials.get(part.model());
            if (partial == null)
                continue;
            // The steps run in order. The console facing is rotated about the block center. The
            // part is moved to the socket offset measured from that center, and the socket tilt is
            // applied. Finally x and z shift by -0.5, so a model spanning 0-1 sits centered on the
            // mount with its base on the mount plane.
            SuperByteBuffer buffer = CachedBuffers.partial(partial, console.getBlockState())
                    .translate(0.5, 0.5, 0.5)
                    .rotate(rotation)
                    .translate(offset.x - 0.5, offset.y - 0.5, offset.z - 0.5)
                    .rotate(socket.orientation())
                    .translate(-0.5, 0, -0.5);
            ModulePartRender.apply(buffer, part, values, socket.orientation(), mirrored);
            // An alpha of 110 out of 255 with full-bright light keeps the ghost translucent and
            // evenly lit, whatever the light is at the console.
            buffer.color(255, 255, 255, GHOST_ALPHA)
                    .light(LightTexture.FULL_BRIGHT)
                    .renderInto(ms, buffers.getBuffer(renderType));
        }
        ms.popPose();
        // Flushes the translucent moving-block type at once, so the ghost is submitted during this
        // stage.
        buffers.endBatch(renderType);
    }

    /** Box around the occupied mount under a held wrench. */
    private static void showRemovalHighlight() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null)
            return;
        // The box is shown only with a wrench in the main hand, aimed at a console block.
        if (!(player.getMainHandItem().getItem() instanceof WrenchItem))
            return;
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
            return;
        if (!(mc.level.getBlockEntity(hit.getBlockPos()) instanceof ConsoleBlockEntity console))
            return;

        Ray ray = eyeRay(player);
        // Only occupied mounts can be picked here; free mounts are ignored.
        ConsoleBlockEntity.MountTarget target = console.nearestOccupiedMount(ray.from(), ray.to());
        if (target == null)
            return;

        // Without a mount frame the box has no space to be drawn in, so nothing is shown.
        Matrix4f frame = console.mountFrameFor(target);
        if (frame == null)
            return;

        AABB box = removalLocalBounds(console, target, frame, AnimationTickHolder.getPartialTicks());
        if (box == null)
            return;

        // There is one key per console, so each console shows at most one removal box at a time.
        Outliner.getInstance()
                .showOutline("aeroworks_wrench_" + console.getBlockPos().asLong(),
                        new OrientedBoxOutline(box, frame, console))
                .colored(REMOVE_COLOR)
                .lineWidth(OUTLINE_LINE_WIDTH);
    }

    /**
     * Draws the wire-channel picker's target: the box of the submodule a channel
     * hangs off, like the wrench's removal box but in the channel color.
     */
    public static void showWireChannelHighlight(ConsoleBlockEntity console, int socket, String channelId) {
        // The part of the channel id before the last slash names the submodule. For example,
        // "arm/knob/value" gives subPath "arm/knob", and an id with no slash gives null, meaning
        // the module body.
        int lastSlash = channelId.lastIndexOf('/');
        String subPath = lastSlash < 0 ? null : channelId.substring(0, lastSlash);
        ConsoleBlockEntity.MountTarget target = new ConsoleBlockEntity.MountTarget(socket, subPath);

        Matrix4f frame = console.mountFrameFor(target);
        // A subPath without a frame falls back to the module's body.
        if (frame == null && subPath != null) {
            target = new ConsoleBlockEntity.MountTarget(socket, null);
            frame = console.mountFrameFor(target);
        }
        if (frame == null)
            return;

        AABB box = removalLocalBounds(console, target, frame, AnimationTickHolder.getPartialTicks());
        if (box == null)
            return;

        // This key is separate from the wrench key, so both highlights can show on the same
        // console at once.
        Outliner.getInstance()
                .showOutline("aeroworks_wire_channel_" + console.getBlockPos().asLong(),
                        new OrientedBoxOutline(box, frame, console))
                .colored(WIRE_CHANNEL_COLOR)
                .lineWidth(OUTLINE_LINE_WIDTH);
    }

    /**
     * Tight local-space bounds of the {@code target} subtree when installed on the
     * console, measured in {@code frame}'s space so the outline drawn in that
     * frame hugs the model instead of a fixed volume.
     */
    @Nullable
    private static AABB removalLocalBounds(ConsoleBlockEntity console, ConsoleBlockEntity.MountTarget target,
            Matrix4f frame, float partialTick) {
        // An empty socket has nothing to outline.
        MountedModule module = console.module(target.socket());
        if (module == null)
            return null;
        Socket socket = console.sockets().get(target.socket());
        Matrix4f base = console.socketMatrix(target.socket());
        ModulePartRender.ChannelValues values = ModulePartRender.displayValues(module,
                id -> console.channelValueAt(target.socket(), id, partialTick));
        // The same trailing-slash prefix filter as the ghost keeps only the parts under the
        // sub-path. A null sub-path keeps the whole module.
        String filter = target.subPath() == null ? null : target.subPath() + "/";
        return tightLocalBounds(module, socket.type(), base, socket.orientation(),
                ConsoleBlock.isCeiling(console.getBlockState()), frame, filter, values);
    }

    /** Tight bounds for the placement ghost's whole preview. */
    @Nullable
    private static AABB ghostHugBounds(ConsoleBlockEntity console, Target target,
            ConsoleBlockEntity.MountTarget mount, Matrix4f frame) {
        @Nullable String headPath = mount.subPath();
        if (headPath != null && headPath.contains("/"))
            return null; // only top-level heads get a ghost
        float partialTick = AnimationTickHolder.getPartialTicks();
        // The preview is built the same way as in onRenderLevelStage, so this box wraps the same
        // parts with the same values as the drawn ghost.
        Preview preview = buildPreview(console, target.held, mount.socket(), headPath, partialTick);
        if (preview == null)
            return null;
        Socket socket = console.sockets().get(mount.socket());
        Matrix4f base = console.socketMatrix(mount.socket());
        String filter = headPath == null ? null : headPath + "/";
        return tightLocalBounds(preview.module(), socket.type(), base, socket.orientation(),
                ConsoleBlock.isCeiling(console.getBlockState()), frame, filter,
                ModulePartRender.displayValues(preview.module(), preview.values()));
    }

    /** The module as it would look with the held one placed, and its channel values. */
    private record Preview(MountedModule module, ModulePartRender.ChannelValues values) {
    }

    /**
     * Builds what {@code held} would turn into at the given socket.
     * <p>
     * {@code headPath == null} is a fresh mount: the bare module with every channel at zero.
     * Anything else is the installed module with the head at {@code headPath} swapped for
     * {@code held}, its channel values read from the console.
     **/
    @Nullable
    private static Preview buildPreview(ConsoleBlockEntity console, ItemStack held, int socket,
            @Nullable String headPath, float partialTick) {
        // A null head path means a fresh mount: the bare held module, with every channel value
        // fixed at zero.
        if (headPath == null) {
            MountedModule module = MountedModule.fromStack(held);
            return module == null ? null : new Preview(module, id -> 0f);
        }
        MountedModule base = console.module(socket);
        MountedModule head = MountedModule.fromStack(held);
        if (base == null || head == null)
            return null;
        // The installed module is kept, and only the head at headPath is replaced. A null result
        // means no preview and no ghost.
        MountedModule module = base.withPreviewHead(headPath, head);
        return module == null ? null
                : new Preview(module, id -> console.channelValueAt(socket, id, partialTick));
    }

    /** The axis-aligned hull of a module subtree's part boxes, in the frame's local space. */
    @Nullable
    private static AABB tightLocalBounds(MountedModule module, SocketType socketType, Matrix4f base,
            Quaternionf orientation, boolean mirrored, Matrix4f frame, @Nullable String filter,
            ModulePartRender.ChannelValues values) {
        // Each part corner is mapped through the part matrix and then through this inverse, which
        // brings it back into frame's local space, where OrientedBoxOutline draws.
        Matrix4f invFrame = new Matrix4f(frame).invert();
        // The bounds start at the widest range, so the first corner sets both ends. -MAX_VALUE is
        // used because Double.MIN_VALUE is the smallest positive double, not the most negative.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // This flag records that at least one corner was seen. Without it, an empty or fully
        // filtered subtree would yield an inverted box made from the starting values.
        boolean any = false;
        for (ModulePartRender.RenderPart part : ModulePartRender.flatten(module, socketType)) {
            if (filter != null && !part.prefix().startsWith(filter))
                continue;
            AABB local = ModulePartials.localBounds(part.model());
            if (local == null)
                continue;
            Matrix4f matrix = ModulePartRender.partMatrix(base, part, values, orientation, mirrored);
            // All eight corners of each part box are transformed. Their axis-aligned hull contains
            // the whole rotated box.
            for (double cx : new double[] {local.minX, local.maxX})
                for (double cy : new double[] {local.minY, local.maxY})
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
        // The hull is padded by 0.01 on every side, so a hull 0.5 wide becomes 0.52. The result is
        // null when no part had bounds.
        return any ? new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(0.01) : null;
    }

    private record Target(ConsoleBlockEntity console, ModuleType type, ItemStack held) {
    }

    @Nullable
    private static Target findTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null)
            return null;
        // A module type and a non-empty main-hand stack are both required. Any other item gives no
        // target.
        ModuleType type = ModuleItem.typeOf(mc.player.getMainHandItem());
        ItemStack held = mc.player.getMainHandItem();
        if (type == null || held.isEmpty())
            return null;
        // The crosshair hit must be a block hit on a console block entity. Entity hits and misses
        // give no target.
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
            return null;
        if (!(mc.level.getBlockEntity(hit.getBlockPos()) instanceof ConsoleBlockEntity console))
            return null;
        return new Target(console, type, held);
    }
}
