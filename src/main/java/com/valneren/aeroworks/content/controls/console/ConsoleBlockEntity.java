package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.compat.simulated.SimulatedCompat;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.channel.ControlTransmitter;
import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModulePartRender;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SubSocket;
import com.valneren.aeroworks.foundation.input.InputSource;
import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ConsoleBlockEntity extends SmartBlockEntity {

    /** Largest step magnitude a linear control can reach in either direction. */
    public static final int MAX_STEP = 15;

    private final MountedModule[] modules;

    /** Player UUID of the ONE player currently controlling this console. Null = free. */
    @Nullable
    private UUID currentUser;

    /** Live Create Link transmitters for every mounted channel. */
    private final List<ControlTransmitter> transmitters = new ArrayList<>();
    private boolean networkRegistered;

    /** Companion Simulated Keyboard claimed for the deck, if any (else null). */
    @Nullable
    private BlockPos typewriterPos;

    /**
     * Render-facing mirror of every channel value, smoothed toward the authoritative integer on
     * the client, so displayed controls glide instead of snapping per packet.
     */
    private final Map<String, LerpedFloat> channelLerps = new HashMap<>();

    /** Exponential-ease factor per client tick — feel: low = long smooth glide, high = snappy. */
    private static final float CHANNEL_CHASE_RATE = .35f;

    /** Per-zone block-material skin of the console. */
    private final DeskSkin skin = new DeskSkin();

    public ConsoleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Capacity is fixed here from the block; a non-console block gets no sockets.
        int capacity = state.getBlock() instanceof ConsoleBlock block ? block.sockets().size() : 0;
        modules = new MountedModule[capacity];
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    // ==================== Skin ====================

    public DeskSkin deskSkin() { return skin; }

    // Persists and syncs a skin change, then updates its light.
    public void onSkinChanged() {
        setChanged();
        sendData();
        updateSkinLight();
    }

    // Pushes the skin's light emission into the aux light manager.
    private void updateSkinLight() {
        // Runs on both sides; level must be set before calling.
        net.neoforged.neoforge.common.world.AuxiliaryLightManager lm = level.getAuxLightManager(worldPosition);
        if (lm != null) lm.setLightAt(worldPosition, skin.lightEmission(level, worldPosition));
    }

    // Redraws after a skin arrived: light, then model data and a block update on the client.
    private void redrawSkin() {
        if (level == null) return;
        // Light first, so the redraw already happens at the final level.
        updateSkinLight();
        if (level.isClientSide) {
            requestModelDataUpdate();
            // Flag 16 is passed with the same old and new state so the client redraws the chunk.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_KNOWN_SHAPE);
        }
    }

    // Restores the skin's light when the console loads.
    @Override
    public void onLoad() {
        super.onLoad();
        if (!skin.isEmpty()) updateSkinLight();
    }

    // Model data carrying each zone's skin material.
    public net.neoforged.neoforge.client.model.data.ModelData getModelData() {
        if (skin.isEmpty()) return net.neoforged.neoforge.client.model.data.ModelData.EMPTY;
        var builder = net.neoforged.neoforge.client.model.data.ModelData.builder();
        for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
            BlockState material = skin.material(zone);
            if (material != null) builder.with(zone.property(), material);
        }
        return builder.build();
    }

    // ==================== Sockets / facing ====================

    /** The block's sockets for its current state, or none if it is no console block. */
    public List<Socket> sockets() {
        return getBlockState().getBlock() instanceof ConsoleBlock cb
                ? cb.socketsFor(getBlockState()) : List.of();
    }

    /** Horizontal facing of the block — the anchor every socket geometry is measured from. */
    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(ConsoleBlock.FACING) ? state.getValue(ConsoleBlock.FACING) : Direction.SOUTH;
    }

    // ==================== Module access ====================

    /** Socket count, fixed by the block. */
    public int socketCount() { return modules.length; }

    @Nullable
    public MountedModule module(int socket) {
        return socket >= 0 && socket < modules.length ? modules[socket] : null;
    }

    /**
     * The node at a full mount path: the socket's root module, or the head behind it.
     * @see MountedModule#nodeAt
     */
    @Nullable
    public MountedModule moduleNodeAt(int socket, @Nullable String subPath) {
        MountedModule root = module(socket);
        return root == null ? null : root.nodeAt(subPath);
    }

    public boolean isSocketFree(int socket) { return module(socket) == null; }

    /** True when a module in another socket blocks the given one (the blocking matrix). */
    public boolean isSocketBlocked(int socket) {
        if (!(getBlockState().getBlock() instanceof ConsoleBlock cb)) return false;
        int blockers = cb.type().blockersOf(socket);
        // Walks the set bits of the blocker mask: i &= i - 1 clears the lowest one each pass, and
        // numberOfTrailingZeros gives its socket index. Mask 0b1010 checks sockets 1 and 3.
        for (int i = blockers; i != 0; i &= i - 1)
            if (module(Integer.numberOfTrailingZeros(i)) != null) return true;
        return false;
    }

    public boolean hasController() { return currentUser != null; }
    public boolean checkUser(UUID user) { return user.equals(currentUser); }

    public boolean anyMouseMode() {
        for (MountedModule module : modules)
            if (module != null && module.anyMouseMode()) return true;
        return false;
    }

    // ==================== Ticking ====================

    @Override
    public void initialize() {
        super.initialize();
        registerAllTransmitters();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;

        if (level.isClientSide) {
            tickChannelLerps();
            ConsoleClientRaycast.tickPresence(this);
            return;
        }

        // The session ends once the user is gone or out of reach of the whole deck.
        if (currentUser != null) {
            Player owner = level.getPlayerByUUID(currentUser);
            // Checking the whole deck keeps the session alive while the user stands at any console
            // of it, not only this one.
            if (owner == null || (!playerInRange(owner, level, getBlockPos()) && !ConsoleGroup.anyInRange(owner, this)))
                disconnectUser();
        }

        springUnattendedChannels();
        pushNetworkIfChanged();
    }

    /** Glides all displayed channel values toward their authoritative server values, client side. */
    private void tickChannelLerps() {
        for (int socket = 0; socket < modules.length; socket++) {
            MountedModule module = modules[socket];
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                int target = module.value(ch.id());
                // The key joins socket index and channel id, so the same channel id on two sockets
                // smooths independently; the first sight starts at the target, so nothing glides
                // in from zero.
                LerpedFloat lerp = channelLerps.computeIfAbsent(socket + ":" + ch.id(), id -> LerpedFloat.linear().startWithValue(target));
                lerp.chase(target, CHANNEL_CHASE_RATE, LerpedFloat.Chaser.EXP);
                lerp.tickChaser();
            }
        }
    }

    /**
     * The smoothed value a channel is drawn with this frame (partialTicks-interpolated on the
     * client); falls back to the raw value when no smoothing exists for it.
     */
    public float channelValueAt(int socket, String id, float partialTicks) {
        LerpedFloat lerp = channelLerps.get(socket + ":" + id);
        return lerp != null ? lerp.getValue(partialTicks) : module(socket) == null ? 0 : module(socket).value(id);
    }

    /** While nobody controls the console, every non-latched spring-back channel returns to zero. */
    private void springUnattendedChannels() {
        if (currentUser != null) return;
        boolean changed = false;
        for (MountedModule module : modules) {
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                if (module.latchFor(ch.id())) continue;
                // Buttons always spring back; axes only when they offer it. The switch over the
                // sealed channel types must cover every case.
                boolean springs = switch (ch) {
                    case ControlChannel.Button b -> true;
                    case ControlChannel.Axis a -> a.springBackOffered();
                };
                // Only a real change marks the console dirty, so an idle console sends no packet
                // each tick.
                if (springs && module.setValue(ch.id(), 0)) changed = true;
            }
        }
        if (changed) { setChanged(); sendData(); }
    }

    /**
     * Applies a channel value from a controller packet, server side: axes are clamped to their
     * configured travel, buttons to 0 or 1.
     */
    public void setChannelFromController(int socket, String channelId, int value) {
        if (level == null || level.isClientSide) return;
        MountedModule module = module(socket);
        if (module == null) return;
        ControlChannel channel = module.channel(channelId);
        if (channel == null) return;
        int clamped = switch (channel.kind()) {
            // Axis values are bounded by the channel's configured travel, not by MAX_STEP.
            case AXIS -> module.channelConfig(channel).travel().clamp(value);
            case BUTTON -> value != 0 ? 1 : 0;
        };
        if (module.setValue(channel.id(), clamped)) {
            setChanged();
            sendData();
        }
    }

    // ==================== User lifecycle ====================

    /**
     * Starts controlling the whole deck for this player. Refuses when ANY console in the deck is
     * controlled by someone else.
     *
     * <p>A session the player still holds on a console outside this deck is ended first, since a
     * player controls one deck at a time.
     */
    public boolean checkAndStartUsing(UUID userId) {
        List<ConsoleBlockEntity> deck = ConsoleGroup.of(this);
        // Any other holder anywhere in the deck refuses the whole start, so a deck never has two
        // users.
        for (ConsoleBlockEntity c : deck)
            if (c.currentUser != null && !userId.equals(c.currentUser))
                return false;
        if (level != null && !level.isClientSide) {
            var stale = findActiveSession(userId);
            // A session on a console inside this deck is not ended here, since startUsing below
            // overwrites it.
            if (stale != null && !deck.contains(stale)) stale.disconnectUser();
            // One typewriter for the whole deck.
            typewriterPos = SimulatedCompat.claimTypewriter(level, deckPositions(deck), userId);
        }
        // Every member records the user, but only this console is the anchor that registers the
        // server session and enters client control.
        for (ConsoleBlockEntity c : deck) c.startUsing(userId, c == this);
        return true;
    }

    /**
     * The Simulated Keyboard claimed for the deck, or null when none was claimed.
     */
    @Nullable
    public BlockPos typewriterPos() { return typewriterPos; }

    private static List<BlockPos> deckPositions(List<ConsoleBlockEntity> deck) {
        return deck.stream().map(BlockEntity::getBlockPos).toList();
    }

    private void startUsing(UUID userId, boolean anchor) {
        currentUser = userId;
        if (level == null) return;
        if (level.isClientSide) {
            // Only the anchor starts the local control session.
            if (anchor && userId.equals(clientPlayerUuid())) ConsoleControlClient.enter(worldPosition);
            return;
        }
        // The session is registered once per player, on the anchor.
        if (anchor) SERVER_ACTIVE_SESSIONS.put(userId, this);
        setChanged();
        sendData();
    }

    /** Releases every console in the deck; the typewriter is released first. */
    public void disconnectUser() {
        List<ConsoleBlockEntity> deck = ConsoleGroup.of(this);
        // The typewriter is released before clearUser nulls currentUser, since the release needs
        // that user.
        releaseTypewriter(deck);
        for (ConsoleBlockEntity c : deck) c.clearUser();
    }

    /** Frees the deck's companion Simulated Keyboard from the current user. */
    private void releaseTypewriter(List<ConsoleBlockEntity> deck) {
        if (currentUser != null) SimulatedCompat.releaseTypewriter(level, deckPositions(deck), currentUser);
    }

    /** This console alone lets go; held buttons spring back, latches keep holding. */
    private void clearUser() {
        UUID previous = currentUser;
        currentUser = null;
        if (level == null) return;
        if (level.isClientSide) {
            if (previous != null && previous.equals(clientPlayerUuid())) ConsoleControlClient.exit("");
            return;
        }
        // Only removes the session if this console is the one registered for that player.
        if (previous != null) SERVER_ACTIVE_SESSIONS.remove(previous, this);
        typewriterPos = null;
        for (MountedModule module : modules) {
            if (module == null) continue;
            for (ControlChannel ch : module.channels())
                if (ch instanceof ControlChannel.Button && !module.latchFor(ch.id()))
                    module.setValue(ch.id(), 0);   // spring-back buttons pop out on release
        }
        setChanged();
        sendData();
    }

    /** Server registry of each player's active console session, keyed by player UUID. */
    private static final Map<UUID, ConsoleBlockEntity> SERVER_ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    @Nullable
    static ConsoleBlockEntity findActiveSession(UUID uuid) { return SERVER_ACTIVE_SESSIONS.get(uuid); }

    /** Drops every session of the given level, and any whose console was removed. */
    public static void clearSessionsForLevel(Level level) {
        // Matches by level identity, so sessions of other levels stay.
        SERVER_ACTIVE_SESSIONS.values().removeIf(be -> be.level == level || be.isRemoved());
    }

    // ==================== Shared gates ====================

    /**
     * The console at the position if the player is in reach of it, or {@code null}. Reach uses
     * the sub-level-aware distance of {@link #playerInRange}.
     */
    @Nullable
    public static ConsoleBlockEntity reachableConsole(Player player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof ConsoleBlockEntity console
                && playerInRange(player, player.level(), pos) ? console : null;
    }

    /**
     * Sub-level-aware reach test from the player's eye to the block CENTER, against the player's
     * block-interaction range.
     */
    public static boolean playerInRange(Player player, Level level, BlockPos pos) {
        double reach = player.blockInteractionRange();
        // Strict less-than: a block exactly at reach distance is out of range. Reach 4.5 allows a
        // squared distance under 20.25.
        return Sable.HELPER.distanceSquaredWithSubLevels(level, player.getEyePosition(),
                pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) < reach * reach;
    }

    /** Clamps a step value to the range of ±{@link #MAX_STEP}. */
    public static int clampStep(int value) { return Math.clamp(value, -MAX_STEP, MAX_STEP); }

    /** Reachable AND not held by another player, or {@code null}. */
    @Nullable
    public static ConsoleBlockEntity editableConsole(Player player, BlockPos pos) {
        ConsoleBlockEntity console = reachableConsole(player, pos);
        // Free consoles and consoles the player already holds are both editable.
        return console == null || (console.hasController() && !console.checkUser(player.getUUID()))
                ? null : console;
    }

    /** The console at the position if it is held BY THE PLAYER, or {@code null}; no reach check. */
    @Nullable
    static ConsoleBlockEntity controlledConsole(Player player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof ConsoleBlockEntity console
                && console.checkUser(player.getUUID()) ? console : null;
    }

    // The local player's UUID, or null when there is no local player.
    @Nullable
    private static UUID clientPlayerUuid() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.player == null ? null : mc.player.getUUID();
    }

    // ==================== Mount / dismount ====================

    /** Puts a module straight into its socket, rebuilding the links if they are registered. */
    protected void installModule(int socket, MountedModule mounted) {
        // Unlike mount, this sends no data and does not mark the console dirty.
        modules[socket] = mounted;
        if (networkRegistered) rebuildTransmitters();
    }

    /**
     * Mounts a module item into a free socket. The item also carries the module's own
     * {@link ModuleConfig}, heads and custom name, which are applied along with it.
     */
    public boolean mount(int socket, ItemStack moduleStack) {
        // Modules change only on the server and only while nobody controls the console.
        if (level == null || level.isClientSide || currentUser != null) return false;
        ModuleType type = ModuleItem.typeOf(moduleStack);
        // Bounds, occupancy and the blocking matrix are checked before sockets().get, which would
        // throw on a bad index.
        if (type == null || socket < 0 || socket >= modules.length || modules[socket] != null || isSocketBlocked(socket))
            return false;
        Socket targetSocket = sockets().get(socket);
        if (!type.fits(targetSocket.type())) return false;

        List<ItemStack> orphans = new ArrayList<>();
        MountedModule mounted = new MountedModule(type, configForInstall(type, moduleStack),
                MountedModule.headsFromStack(type, moduleStack, orphans::add));
        mounted.setCustomName(moduleStack.get(DataComponents.CUSTOM_NAME));
        // The module goes in before configChanged so the rebuilt transmitters include it.
        modules[socket] = mounted;
        // Heads that were rejected drop above the console.
        for (ItemStack orphan : orphans) Block.popResource(level, worldPosition.above(), orphan);
        configChanged();
        return true;
    }

    public ItemStack dismount(int socket) {
        // Only while nobody controls the console.
        if (level == null || level.isClientSide || currentUser != null) return ItemStack.EMPTY;
        MountedModule module = module(socket);
        if (module == null || !module.removable()) return ItemStack.EMPTY;
        // The socket is emptied before configChanged so its transmitters are dropped.
        modules[socket] = null;
        configChanged();
        // The dismounted module loses its orientation before becoming an item.
        module.clearOrientation();
        return module.toStack();
    }

    /**
     * Swaps the mounted module for another type via {@link MountedModule#restyledAs}, as long as
     * the new type fits the socket and nobody controls the console.
     */
    public boolean transformModule(int socket, ModuleType newType) {
        if (level == null || level.isClientSide || currentUser != null) return false;
        MountedModule module = module(socket);
        if (module == null || !newType.fits(sockets().get(socket).type())) return false;
        modules[socket] = module.restyledAs(newType);
        configChanged();
        return true;
    }

    /** Whether any socket of this console holds a module. */
    public boolean hasModules() {
        for (MountedModule module : modules) if (module != null) return true;
        return false;
    }

    // ==================== Mounting surface (endpoint placement) ====================

    /**
     * Where a module can mount: a root socket, or a sub-socket INSIDE a mounted module,
     * identified by its path (null = root).
     */
    public record MountTarget(int socket, @Nullable String subPath) {}

    /** One probeable spot in the console's own frame: where it sits and what type it is. */
    public record MountSpot(MountTarget target, Vec3 center, SocketType slotType, boolean occupied, org.joml.Matrix4f frame) {}

    // Whether the console hangs from a ceiling.
    private boolean ceiling() {
        return ConsoleBlock.isCeiling(getBlockState());
    }

    // The console's block-state rotation.
    private Quaternionf blockRotation() {
        return ConsoleBlock.rotationFor(getBlockState());
    }

    // The rotated/offset base matrix of a root socket, shared by mount-spot frames and the module part tree.
    private org.joml.Matrix4f socketBaseMatrix(Socket socket) {
        Vec3 o = socket.offset();
        return new org.joml.Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .rotate(blockRotation())
                .translate((float) (o.x - 0.5), (float) (o.y - 0.5), (float) (o.z - 0.5))
                .rotate(socket.orientation()).translate(-0.5f, 0f, -0.5f);
    }

    private List<MountSpot> mountSpots() {
        List<MountSpot> out = new ArrayList<>();
        List<Socket> sockets = sockets();
        Direction facing = facing();
        boolean ceiling = ceiling();
        Quaternionf facingRot = blockRotation();
        for (int i = 0; i < sockets.size(); i++) {
            // Free sockets that are blocked offer no spot.
            if (isSocketFree(i) && isSocketBlocked(i)) continue;
            Socket socket = sockets.get(i);
            Vec3 center = socket.centerIn(facing, ceiling);
            org.joml.Matrix4f rootFrame = new org.joml.Matrix4f()
                    .translate((float) center.x, (float) center.y, (float) center.z)
                    .rotate(facingRot)
                    .rotate(socket.orientation());
            out.add(new MountSpot(new MountTarget(i, null), center, socket.type(), !isSocketFree(i), rootFrame));
            // Sub-sockets are taken from the module's part tree, so the spots sit on the rendered parts.
            MountedModule root = module(i);
            if (root != null) {
                int socketIndex = i;
                ModulePartRender.walkSubSockets(root, socket.type(), socketBaseMatrix(socket), facingRot, ceiling,
                        ModulePartRender.displayValues(root, root::value),
                        (path, spec, equippedHead, frame) -> {
                    Vector3f pos = frame.transformPosition(new Vector3f());
                    out.add(new MountSpot(new MountTarget(socketIndex, path), new Vec3(pos.x, pos.y, pos.z),
                            spec.type(), equippedHead != null, new org.joml.Matrix4f(frame)));
                });
            }
        }
        return out;
    }

    /**
     * The placed module's root socket and sub-socket points as an axis-aligned box in the
     * console's local space, following the smoothed channel values, inflated by a margin.
     */
    @Nullable
    public AABB moduleBounds(int socket, float partialTick) {
        MountedModule module = module(socket);
        if (module == null) return null;
        Socket spec = sockets().get(socket);
        boolean ceiling = ceiling();
        List<Vec3> points = new ArrayList<>();
        points.add(spec.centerIn(facing(), ceiling));
        ModulePartRender.walkSubSockets(module, spec.type(), socketBaseMatrix(spec),
                blockRotation(), ceiling,
                ModulePartRender.displayValues(module, id -> channelValueAt(socket, id, partialTick)),
                (path, sub, head, frame) -> {
            Vector3f pos = frame.transformPosition(new Vector3f());
            points.add(new Vec3(pos.x, pos.y, pos.z));
        });
        // The first point, the socket center, seeds the box, so points is never empty here.
        double minX = points.get(0).x, minY = points.get(0).y, minZ = points.get(0).z;
        double maxX = minX, maxY = minY, maxZ = minZ;
        for (Vec3 p : points) {
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); maxZ = Math.max(maxZ, p.z);
        }
        // A point-sized module still gets a box at least the margin across.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(MODULE_BOUNDS_MARGIN);
    }

    // Margin around a module's bounds.
    private static final double MODULE_BOUNDS_MARGIN = 0.2;

    // Pick radius around an occupied spot.
    private static final double MOUNT_PICK_RADIUS = 0.5;

    // Extra pick margin around a free spot's half extent.
    private static final double FREE_MOUNT_PICK_MARGIN = 0.15;

    /** A root socket's rotated/offset matrix, local to the console's block origin (render base). */
    public org.joml.Matrix4f socketMatrix(int socket) {
        return socketBaseMatrix(sockets().get(socket));
    }

    /**
     * The local-frame matrix of any probe target — root socket OR head sub-socket — as published
     * by the mount spots.
     */
    @Nullable
    public org.joml.Matrix4f mountFrameFor(MountTarget target) {
        // Recomputes every spot per call, including the sub-socket walk.
        for (MountSpot spot : mountSpots())
            if (spot.target().equals(target)) return spot.frame();
        return null;
    }

    /** All free mount spots able to take this module type. */
    public List<MountSpot> freeMounts(ModuleType type) {
        List<MountSpot> out = new ArrayList<>();
        for (MountSpot spot : mountSpots())
            if (!spot.occupied() && type.fits(spot.slotType()))
                out.add(spot);
        return out;
    }

    /** The free spot nearest the probe-beam segment |from→to|, within its type's pick radius. */
    @Nullable
    public MountTarget nearestFreeMount(Vec3 from, Vec3 to, ModuleType type) {
        return nearestMount(from, to, spot -> !spot.occupied() && type.fits(spot.slotType()));
    }

    /** The occupied spot nearest the segment. */
    @Nullable
    public MountTarget nearestMountedModule(Vec3 from, Vec3 to) {
        return nearestMount(from, to, MountSpot::occupied);
    }

    /** The occupied spot holding a removable module nearest the segment. */
    @Nullable
    public MountTarget nearestOccupiedMount(Vec3 from, Vec3 to) {
        return nearestMount(from, to, spot -> spot.occupied()
                && moduleNodeAt(spot.target().socket(), spot.target().subPath()) instanceof MountedModule m
                && m.removable());
    }

    /**
     * The spot nearest the SEGMENT from→to that passes the filter and lies within its pick
     * radius, or null.
     */
    @Nullable
    private MountTarget nearestMount(Vec3 fromWorld, Vec3 toWorld, Predicate<MountSpot> filter) {
        // On a sub-level, the beam is brought into the sub-level's logical space first.
        SubLevel ship = Sable.HELPER.getContaining(this);
        Vec3 from = fromWorld, to = toWorld;
        if (ship != null) {
            dev.ryanhcode.sable.companion.math.Pose3dc pose = ship.logicalPose();
            from = pose.transformPositionInverse(from);
            to = pose.transformPositionInverse(to);
        }
        Vec3 blockOrigin = Vec3.atLowerCornerOf(worldPosition);
        from = from.subtract(blockOrigin);
        to = to.subtract(blockOrigin);
        Vec3 d = to.subtract(from);
        double dd = d.lengthSqr();
        MountTarget best = null;
        double bestScore = Double.MAX_VALUE;
        for (MountSpot spot : mountSpots()) {
            if (!filter.test(spot)) continue;
            Vec3 c = spot.center();
            // Projects the spot center onto the beam and clamps to the segment ends; a zero-length
            // beam (under 1e-6 squared) is treated as its start point, avoiding a division by
            // zero.
            double t = dd < 1.0E-6 ? 0.0 : Math.clamp(c.subtract(from).dot(d) / dd, 0.0, 1.0);
            double gap = c.distanceToSqr(from.add(d.scale(t)));
            // Occupied spots use a fixed pick radius; free ones their slot's half extent plus a margin.
            double r = spot.occupied() ? MOUNT_PICK_RADIUS : spot.slotType().halfExtent() + FREE_MOUNT_PICK_MARGIN;
            // Both sides are squared distances, so the radius is squared too; the nearest passing
            // spot wins, and a tie keeps the first found.
            if (gap < bestScore && gap <= r * r) { bestScore = gap; best = spot.target(); }
        }
        return best;
    }

    /**
     * The module owning a sub-socket path, and the sub-socket id to attach on it; path segments
     * are separated by '/'.
     */
    private record HeadSlot(MountedModule parent, String subSocketId) {}

    @Nullable
    private HeadSlot resolveHeadSlot(int socket, String path) {
        MountedModule node = module(socket);
        // An empty or null path names no sub-socket; root mounts go through mount instead.
        if (node == null || path == null || path.isEmpty()) return null;
        String[] ids = path.split("/");
        // All segments but the last walk down through heads; the last is the sub-socket id on the
        // final parent. "a/b" resolves head "a" and sub-socket "b" on it.
        for (int i = 0; i < ids.length - 1; i++) {
            node = node.heads().get(ids[i]);
            if (node == null) return null;
        }
        return new HeadSlot(node, ids[ids.length - 1]);
    }

    /**
     * Plugs a module item into a free sub-socket whose type it fits; the targeted path names the
     * parent (root or head).
     */
    public boolean attachHead(int socket, String path, ItemStack moduleStack) {
        if (level == null || level.isClientSide || currentUser != null) return false;
        ModuleType type = ModuleItem.typeOf(moduleStack);
        HeadSlot slot = resolveHeadSlot(socket, path);
        if (type == null || slot == null) return false;
        SubSocket spec = slot.parent().type().subSockets().get(slot.subSocketId());
        // Refuses unknown sub-socket ids, occupied ones and type mismatches.
        if (spec == null || slot.parent().heads().get(slot.subSocketId()) != null || !type.fits(spec.type()))
            return false;
        List<ItemStack> orphans = new ArrayList<>();
        MountedModule head = MountedModule.fromStack(moduleStack, orphans::add);
        // Orphans are only dropped once the head is accepted.
        if (head == null) return false;
        slot.parent().attachHead(slot.subSocketId(), head);
        for (ItemStack orphan : orphans) Block.popResource(level, worldPosition.above(), orphan);
        configChanged();
        return true;
    }

    public ItemStack detachHead(int socket, String path) {
        if (level == null || level.isClientSide || currentUser != null) return ItemStack.EMPTY;
        HeadSlot slot = resolveHeadSlot(socket, path);
        if (slot == null) return ItemStack.EMPTY;
        MountedModule head = slot.parent().heads().get(slot.subSocketId());
        if (head == null || !head.removable()) return ItemStack.EMPTY;
        slot.parent().detachHead(slot.subSocketId());
        configChanged();
        // The detached head loses its orientation before becoming an item.
        head.clearOrientation();
        return head.toStack();
    }

    /** Persist + rebuild the Create link maps after any module/channel/config change. */
    public void configChanged() {
        if (level == null || level.isClientSide) return;
        rebuildTransmitters();
        setChanged();
        sendData();
    }

    /** Applies an edit to one channel's mapping, server side, and rebuilds the links. */
    public void updateChannelConfig(int socket, String channelId,
                                    java.util.function.UnaryOperator<ModuleConfig.ChannelConfig> update) {
        if (level == null || level.isClientSide) return;
        MountedModule module = module(socket);
        if (module != null && module.updateChannelConfig(channelId, update))
            configChanged();
    }

    // Sets an orientable module's rotation; the node is addressed by its full mount path (root = null).
    public void setModuleOrientation(int socket, @Nullable String subPath, int orientation) {
        if (level == null || level.isClientSide) return;
        MountedModule node = moduleNodeAt(socket, subPath);
        // Fixed-orientation types ignore the request silently.
        if (node == null || node.type().fixedOrientation()) return;
        node.setConfig(node.config().withOrientation(orientation));
        setChanged();
        sendData();
    }

    // Renames a mounted module; null clears the custom name.
    public void setModuleName(int socket, @Nullable String subPath, @Nullable net.minecraft.network.chat.Component name) {
        if (level == null || level.isClientSide) return;
        MountedModule node = moduleNodeAt(socket, subPath);
        if (node == null) return;
        node.setCustomName(name);
        setChanged();
        sendData();
    }

    // A config stored on the item is used as is; otherwise the type's defaults, minus keys and mouse axes already in use on this console.
    private ModuleConfig configForInstall(ModuleType type, ItemStack moduleStack) {
        ModuleConfig stored = moduleStack.get(AeroworksDataComponents.MODULE_CONFIG.get());
        if (stored != null) return stored;
        ModuleConfig defaults = ModuleConfig.defaultFor(type);
        Set<String> taken = new HashSet<>();
        boolean mouseTaken = false;
        for (MountedModule mounted : modules) {
            if (mounted == null) continue;
            // Once a module here uses the mouse, new modules don't get mouse-axis analog input.
            mouseTaken |= mounted.anyMouseMode();
            for (ModuleConfig.ChannelConfig channel : mounted.config().channels().values()) {
                // Empty keys mean unbound and are not counted as taken.
                if (!channel.positiveKey().isEmpty()) taken.add(channel.positiveKey());
                if (!channel.negativeKey().isEmpty()) taken.add(channel.negativeKey());
            }
        }
        Map<String, ModuleConfig.ChannelConfig> resolved = new HashMap<>();
        for (var entry : defaults.channels().entrySet()) {
            ModuleConfig.ChannelConfig channel = entry.getValue();
            resolved.put(entry.getKey(), channel
                    .withPositiveKey(taken.contains(channel.positiveKey()) ? "" : channel.positiveKey())
                    .withNegativeKey(taken.contains(channel.negativeKey()) ? "" : channel.negativeKey())
                    .withAnalogActive(channel.analogActive()
                            && (!mouseTaken || !InputSource.isMouseAxis(channel.analogSource()))));
        }
        // Built fresh with orientation 0; a config stored on the item keeps its own.
        return new ModuleConfig(resolved, 0);
    }

    // ==================== Create Link network ====================

    private void registerAllTransmitters() {
        if (level == null || level.isClientSide || networkRegistered) return;
        buildTransmitterList();
        for (ControlTransmitter t : transmitters) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, t);
            // Seeding lastStrength stops the first tick from pushing an update for a value the
            // network just received.
            t.lastStrength = t.getTransmittedStrength();
        }
        networkRegistered = true;
    }

    private void unregisterAllTransmitters() {
        if (level == null || level.isClientSide || !networkRegistered) return;
        for (ControlTransmitter t : transmitters)
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, t);
        networkRegistered = false;
    }

    private void rebuildTransmitters() {
        if (level == null || level.isClientSide) return;
        // The registered state is taken before unregistering clears it, so a list that was never
        // on the network is only rebuilt, never added to it.
        boolean wasRegistered = networkRegistered;
        unregisterAllTransmitters();
        if (wasRegistered) registerAllTransmitters(); else buildTransmitterList();
    }

    /** Each axis → a positive and a negative transmitter, or one shared when both use the same key; each button → one transmitter. */
    private void buildTransmitterList() {
        transmitters.clear();
        for (int socket = 0; socket < modules.length; socket++) {
            MountedModule module = modules[socket];
            if (module == null) continue;
            for (ControlChannel ch : module.channels()) {
                switch (ch.kind()) {
                    case AXIS -> {
                        ControlTransmitter pos = new ControlTransmitter(this, socket, ch.id(), 1);
                        ControlTransmitter neg = new ControlTransmitter(this, socket, ch.id(), -1);
                        // Both directions on the same key collapse into a single transmitter.
                        if (pos.getNetworkKey().equals(neg.getNetworkKey()))
                            transmitters.add(new ControlTransmitter(this, socket, ch.id(), 0, true));
                        else {
                            transmitters.add(pos);
                            transmitters.add(neg);
                        }
                    }
                    case BUTTON -> transmitters.add(new ControlTransmitter(this, socket, ch.id(), 0));
                }
            }
        }
    }

    private void pushNetworkIfChanged() {
        if (level == null || level.isClientSide || !networkRegistered) return;
        for (ControlTransmitter t : transmitters) {
            int current = t.getTransmittedStrength();
            if (current != t.lastStrength) {
                t.lastStrength = current;
                Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, t);
            }
        }
    }

    @Override
    public void invalidate() {
        // Transmitters leave the network before the block entity goes, on both sides; the
        // unregister call itself returns early on the client.
        unregisterAllTransmitters();
        if (level != null && level.isClientSide) {
            ConsoleControlClient.exitIfControlling(worldPosition);
        } else if (currentUser != null) {
            // The two-argument remove only drops the session if it points at this console.
            SERVER_ACTIVE_SESSIONS.remove(currentUser, this);
            // Free a still-held typewriter for the deck before the tile is gone.
            List<ConsoleBlockEntity> deck = ConsoleGroup.of(this);
            releaseTypewriter(deck);
            // Release the other deck members directly.
            for (ConsoleBlockEntity c : deck)
                if (c != this) c.clearUser();
        }
        super.invalidate();
    }

    // ==================== NBT ====================

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        ListTag moduleList = new ListTag();
        for (int socket = 0; socket < modules.length; socket++) {
            if (modules[socket] == null) continue;
            CompoundTag moduleTag = modules[socket].write(registries);
            moduleTag.putInt("Socket", socket);
            moduleList.add(moduleTag);
        }
        tag.put("Modules", moduleList);
        skin.write(tag, registries);

        // Session state goes into client packets only, never into saved data.
        if (clientPacket) {
            // Written only for client packets, so a reload always starts with no user and no
            // claimed typewriter.
            if (currentUser != null) tag.putUUID("CurrentUser", currentUser);
            if (typewriterPos != null) tag.put("TypewriterPos", NbtUtils.writeBlockPos(typewriterPos));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        // Clears all sockets first, so a module missing from the tag is removed rather than kept.
        java.util.Arrays.fill(modules, null);
        ListTag moduleList = tag.getList("Modules", Tag.TAG_COMPOUND);
        for (int i = 0; i < moduleList.size(); i++) {
            CompoundTag moduleTag = moduleList.getCompound(i);
            int socket = moduleTag.getInt("Socket");
            // Socket indexes outside this block's capacity are dropped.
            if (socket >= 0 && socket < modules.length)
                modules[socket] = MountedModule.read(moduleTag, registries);
        }

        // Links are rebuilt only if already on the network; before initialize they are built
        // there.
        if (networkRegistered) rebuildTransmitters();
        if (skin.read(tag, blockHolderGetter(), registries)) redrawSkin();

        // Session state arrives with client packets only.
        if (clientPacket) {
            typewriterPos = NbtUtils.readBlockPos(tag, "TypewriterPos").orElse(null);
            UUID previous = currentUser;
            currentUser = tag.hasUUID("CurrentUser") ? tag.getUUID("CurrentUser") : null;
            if (level != null && level.isClientSide) {
                // Comparing the previous and new holder enters or exits local control once per change.
                UUID mine = clientPlayerUuid();
                if (mine != null) {
                    // Enters only on a change to this player, so a repeated packet does not
                    // re-enter control.
                    if (mine.equals(currentUser) && !mine.equals(previous))
                        ConsoleControlClient.enter(worldPosition);
                    else if (mine.equals(previous) && !mine.equals(currentUser))
                        ConsoleControlClient.exitIfControlling(worldPosition);
                }
            }
        }
    }

    /**
     * Whether to leave the mounted modules out of the item's components; subclasses can opt out.
     */
    protected boolean skipContentsComponent() { return false; }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!hasModules() || skipContentsComponent()) return;
        ControllerContents contents = ControllerContents.EMPTY;
        for (int i = 0; i < modules.length; i++)
            if (modules[i] != null)
                contents = contents.with(i, modules[i].toStack());
        components.set(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), contents);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        ControllerContents contents = components.getOrDefault(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY);
        List<Socket> sockets = sockets();
        for (int i = 0; i < modules.length; i++) {
            MountedModule restored = MountedModule.fromStack(contents.module(i));
            // Only keep modules whose type fits the socket.
            modules[i] = restored != null && restored.type().fits(sockets.get(i).type())
                    ? restored : null;
        }
        if (networkRegistered) rebuildTransmitters();
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Modules travel in the item component, so the raw list is removed from the tag to avoid
        // storing them twice.
        tag.remove("Modules");
    }

}
