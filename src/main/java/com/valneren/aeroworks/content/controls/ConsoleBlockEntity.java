package com.valneren.aeroworks.content.controls;

import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.content.joystick.JoystickBlockEntity;
import com.valneren.aeroworks.foundation.input.InputSource;
import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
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
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Block entity of a console: holds the module mounted in each socket, the single-user control
 * lock shared across its console group, and a Redstone Link transmitter for every channel.
 */
public class ConsoleBlockEntity extends SmartBlockEntity {

    /** Maximum Redstone Link output per channel, per direction. */
    public static final int MAX_STEP = 15;

    /** Exponential chase rate of the client-side channel animation. */
    private static final float CHANNEL_CHASE_RATE = 0.35f;

    /** How far a module's bounding box reaches past its outermost points. */
    private static final double MODULE_PICK_MARGIN = 0.2;

    /** Aim radius around an occupied mount location. */
    private static final double MOUNT_PICK_RADIUS = 0.5;

    /** Aim margin added to a free mount location's half extent. */
    private static final double FREE_MOUNT_PICK_MARGIN = 0.15;

    /** Server-side: the console each player's control session is anchored at. */
    private static final Map<UUID, ConsoleBlockEntity> SERVER_ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    private final MountedModule[] modules;
    @Nullable
    private UUID currentUser;

    private final List<ControlTransmitter> transmitters = new ArrayList<>();
    private boolean networkRegistered;

    /** One smooth interpolant per console channel, keyed {@code "socket:channelId"}. Client only. */
    private final Map<String, LerpedFloat> channelLerps = new HashMap<>();

    public ConsoleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // The array size is fixed from the block's socket count when the entity is built. A block
        // that is not a console gets zero sockets, so every socket index is out of range.
        int sockets = state.getBlock() instanceof ConsoleBlock cb ? cb.sockets().size() : 0;
        this.modules = new MountedModule[sockets];
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    // ---------------------------------------------------------------- Deck helpers

    /** This block's sockets, as laid out by its console block. */
    public List<Socket> sockets() {
        return getBlockState().getBlock() instanceof ConsoleBlock cb ? cb.sockets() : List.of();
    }

    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(ConsoleBlock.FACING)
                ? state.getValue(ConsoleBlock.FACING) : Direction.SOUTH;
    }

    // ====================================================================
    // Modules
    // ====================================================================

    public int socketCount() {
        return modules.length;
    }

    @Nullable
    public MountedModule module(int socket) {
        // An out-of-range index returns null instead of throwing, so callers treat it as an empty
        // socket.
        return socket < 0 || socket >= modules.length ? null : modules[socket];
    }

    /**
     * The module at a mount path: the module in {@code socket}, walked down along
     * {@code subPath} by {@link MountedModule#nodeAt}.
     */
    @Nullable
    MountedModule moduleNodeAt(int socket, @Nullable String subPath) {
        MountedModule module = module(socket);
        return module == null ? null : module.nodeAt(subPath);
    }

    public boolean isSocketFree(int socket) {
        return module(socket) == null;
    }

    /** True when a module sits in any of the sockets that block this one. */
    public boolean isSocketBlocked(int socket) {
        if (!(getBlockState().getBlock() instanceof ConsoleBlock cb)) return false;
        // Walks the set bits of the blocker mask, clearing the lowest each pass; each bit index is
        // a socket. For example, a mask of 0b0110 checks sockets 1 and then 2.
        for (int blockers = cb.type().blockersOf(socket); blockers != 0; blockers &= blockers - 1) {
            if (module(Integer.numberOfTrailingZeros(blockers)) != null) return true;
        }
        return false;
    }

    public boolean hasController() {
        return currentUser != null;
    }

    public boolean checkUser(UUID user) {
        return user.equals(currentUser);
    }

    /** True when any installed module uses a mouse mode. */
    public boolean anyMouseMode() {
        for (MountedModule module : modules) {
            if (module != null && module.anyMouseMode()) return true;
        }
        return false;
    }

    // ====================================================================
    // Ticking / network (base owns it)
    // ====================================================================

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

        if (currentUser != null) {
            Player user = level.getPlayerByUUID(currentUser);
            // Being in range of this console or of any console of its group keeps the session.
            if (user == null || (!JoystickBlockEntity.playerInRange(user, level, getBlockPos())
                    && !ConsoleGroup.anyInRange(user, this))) {
                disconnectUser();
            }
        }

        // Release unlatched channels while nobody drives the console.
        springUnattendedChannels();
        pushNetworkIfChanged();
    }

    // ====================================================================
    // Channel animation (client) + snap-back (server)
    // ====================================================================

    /** Each client tick: chase each channel toward its current value. */
    private void tickChannelLerps() {
        for (int socket = 0; socket < modules.length; socket++) {
            MountedModule module = modules[socket];
            if (module == null) continue;
            for (ControlChannel channel : module.channels()) {
                int value = module.value(channel.id());
                // A new interpolant starts at the current value, so a channel seen for the first
                // time does not animate up from zero.
                LerpedFloat lerp = channelLerps.computeIfAbsent(socket + ":" + channel.id(),
                        k -> LerpedFloat.linear().startWithValue(value));
                lerp.chase(value, CHANNEL_CHASE_RATE, LerpedFloat.Chaser.EXP);
                lerp.tickChaser();
            }
        }
    }

    /** Frame-smoothed value for a channel: lags the raw state, tracks it when settled. */
    public float channelValueAt(int socket, String channelId, float partialTicks) {
        LerpedFloat lerp = channelLerps.get(socket + ":" + channelId);
        // Falls back to the raw value when no interpolant exists yet, for example on the server or
        // before the first client tick.
        if (lerp != null) return lerp.getValue(partialTicks);
        MountedModule module = module(socket);
        return module == null ? 0f : (float) module.value(channelId);
    }

    /** Return unlatched buttons, and unlatched axes that spring back, to zero while nobody drives them. */
    private void springUnattendedChannels() {
        // Only runs while nobody holds the console. A channel with a latch set keeps its value.
        if (currentUser != null) return;
        boolean changed = false;
        for (MountedModule module : modules) {
            if (module == null) continue;
            for (ControlChannel channel : module.channels()) {
                if (module.latchFor(channel.id())) continue;
                boolean releases = switch (channel) {
                    case ControlChannel.Axis axis -> axis.springBackOffered();
                    case ControlChannel.Button button -> true;
                };
                if (releases) {
                    // Only syncs when at least one value really changed.
                    if (module.setValue(channel.id(), 0)) changed = true;
                }
            }
        }
        if (changed) {
            setChanged();
            sendData();
        }
    }

    /** Apply a channel value from the controlling user (server-authoritative). */
    public void setChannelFromController(int socket, String channelId, int value) {
        if (level == null || level.isClientSide) return;
        MountedModule module = module(socket);
        if (module == null) return;
        ControlChannel channel = module.channel(channelId);
        if (channel == null) return;

        // Axes are clamped to their configured travel. Buttons are reduced to 0 or 1, so any
        // nonzero value counts as pressed.
        int clamped = switch (channel.kind()) {
            case AXIS -> module.channelConfig(channel).travel().clamp(value);
            case BUTTON -> value != 0 ? 1 : 0;
        };

        if (module.setValue(channel.id(), clamped)) {
            setChanged();
            sendData();
        }
    }

    // ====================================================================
    // Use-lock (one player at a time, across the whole team)
    // ====================================================================

    /** Claim the locks of this console and every assembled one with it - all-or-nothing. */
    public boolean checkAndStartUsing(UUID userId) {
        List<ConsoleBlockEntity> deck = ConsoleGroup.of(this);
        for (ConsoleBlockEntity member : deck) {
            // This pass only checks and changes nothing. The lock is applied in a second pass, so
            // a group with one console held by someone else is left untouched, which makes the
            // claim all-or-nothing.
            if (member.currentUser != null && !userId.equals(member.currentUser)) return false;
        }
        // A player holds one session at a time: end the one anchored at another console.
        if (level != null && !level.isClientSide) {
            ConsoleBlockEntity previousAnchor = findActiveSession(userId);
            // The previous session is ended before the new locks are set. If the previous anchor
            // is in this same group, its disconnect clears the group, and startUsing then re-locks
            // it.
            if (previousAnchor != null && previousAnchor != this) {
                previousAnchor.disconnectUser();
            }
        }
        for (ConsoleBlockEntity member : deck) {
            // The console the player interacted with becomes the anchor. The others in the group
            // only take the lock.
            member.startUsing(userId, member == this);
        }
        return true;
    }

    private void startUsing(UUID userId, boolean anchor) {
        currentUser = userId;
        if (level == null) return;

        if (level.isClientSide) {
            // Only the anchor opens control mode; the other consoles of the group just lock.
            if (anchor && userId.equals(clientPlayerUuid())) {
                ConsoleControlClient.enter(worldPosition);
            }
            return;
        }

        // Only the anchor is recorded as the player's session.
        if (anchor) SERVER_ACTIVE_SESSIONS.put(userId, this);
        setChanged();
        sendData();
    }

    /** Release the lock on every console of this console's group. */
    public void disconnectUser() {
        // Also clears consoles that never held the lock, so it can be called on any member.
        for (ConsoleBlockEntity member : ConsoleGroup.of(this)) member.clearUser();
    }

    private void clearUser() {
        UUID previous = currentUser;
        currentUser = null;
        if (level == null) return;

        if (level.isClientSide) {
            if (previous != null && previous.equals(clientPlayerUuid())) {
                ConsoleControlClient.exit("");
            }
            return;
        }

        // The two-argument remove only drops the record when it still points at this console. This
        // keeps a newer session the player anchored elsewhere from being removed.
        if (previous != null) SERVER_ACTIVE_SESSIONS.remove(previous, this);
        // Release unlatched buttons; axes keep their position.
        for (MountedModule module : modules) {
            if (module == null) continue;
            for (ControlChannel channel : module.channels()) {
                // Axes are not reset here, unlike in springUnattendedChannels.
                if (channel instanceof ControlChannel.Button && !module.latchFor(channel.id())) {
                    module.setValue(channel.id(), 0);
                }
            }
        }
        setChanged();
        sendData();
    }

    @Nullable
    static ConsoleBlockEntity findActiveSession(UUID uuid) {
        return SERVER_ACTIVE_SESSIONS.get(uuid);
    }

    /** Drop server-side session records whose console belongs to {@code level} or is already removed. */
    static void clearSessionsForLevel(Level level) {
        // Compares the level by identity, so records anchored in the unloading level are dropped
        // along with any whose console was already removed. Run this on level unload so the static
        // map does not keep consoles alive.
        SERVER_ACTIVE_SESSIONS.values().removeIf(be -> be.level == level || be.isRemoved());
    }

    // ====================================================================
    // Shared request gates (networking + client raycast)
    // ====================================================================

    /** The console at {@code pos} in the player's level, if the player is in range of it; otherwise null. */
    @Nullable
    static ConsoleBlockEntity reachableConsole(Player player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof ConsoleBlockEntity console
                && JoystickBlockEntity.playerInRange(player, player.level(), pos)
                ? console : null;
    }

    /** {@link #reachableConsole} plus the module-editing rule: free, or taken by the asker. */
    @Nullable
    static ConsoleBlockEntity editableConsole(Player player, BlockPos pos) {
        ConsoleBlockEntity console = reachableConsole(player, pos);
        if (console == null) return null;
        boolean lockedByOther = console.hasController()
                && !console.checkUser(player.getUUID());
        return lockedByOther ? null : console;
    }

    /** The console at {@code pos} in the player's level, if the player is its current user; otherwise null. */
    @Nullable
    static ConsoleBlockEntity controlledConsole(Player player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof ConsoleBlockEntity console
                && console.checkUser(player.getUUID())
                ? console : null;
    }

    @Nullable
    private static UUID clientPlayerUuid() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : mc.player.getUUID();
    }

    // ====================================================================
    // Installing and removing modules
    // ====================================================================

    /** Mount a module; copies its stack name and any stored config onto the mounted module. */
    public boolean mount(int socket, ItemStack stack) {
        // Modules can only be changed on the server and only while nobody holds the console.
        if (level == null || level.isClientSide || currentUser != null) return false;
        ModuleType type = ModuleItem.typeOf(stack);
        if (type == null || socket < 0 || socket >= modules.length) return false;
        if (modules[socket] != null) return false;
        if (isSocketBlocked(socket)) return false;
        // The checks run in order: a known type, a socket in range, an empty socket, not blocked
        // by another module, and a matching socket type.
        if (!type.fits(sockets().get(socket).type())) return false;

        // Heads the stack's stored tree could not re-attach drop as items.
        List<ItemStack> rejectedHeads = new ArrayList<>();
        MountedModule mounted = new MountedModule(type, configForInstall(type, stack),
                MountedModule.headsFromStack(type, stack, rejectedHeads::add));
        mounted.setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        modules[socket] = mounted;
        for (ItemStack rejected : rejectedHeads) {
            // Rejected heads drop one block above the console, so the items are not lost.
            Block.popResource(level, worldPosition.above(), rejected);
        }

        // Any change to the module tree changes the set of channels, so the transmitters are
        // rebuilt.
        rebuildTransmitters();
        setChanged();
        sendData();
        return true;
    }

    /** Remove the module in a socket and return it as a stack. */
    public ItemStack dismount(int socket) {
        if (level == null || level.isClientSide || currentUser != null) return ItemStack.EMPTY;
        MountedModule module = module(socket);
        if (module == null) return ItemStack.EMPTY;

        // The module is returned as a stack only after the socket is cleared and the transmitters
        // rebuilt.
        modules[socket] = null;

        rebuildTransmitters();
        setChanged();
        sendData();
        return module.toStack();
    }

    public boolean hasModules() {
        for (MountedModule module : modules) {
            if (module != null) return true;
        }
        return false;
    }

    // ====================================================================
    // Mount aim targeting (shared: renderer highlights, server/client interactions act)
    // ====================================================================

    /** A mount location: the socket itself ({@code subPath} null) or a sub-socket path below its module. */
    public record MountTarget(int socket, @Nullable String subPath) {
        @Nullable
        public String subPath() {
            return subPath;
        }
    }

    /** A mount location with its center, the socket type it takes, whether it is occupied, and its frame. */
    public record MountSpot(MountTarget target, Vec3 center, SocketType slotType, boolean occupied, Matrix4f frame) {}

    private boolean ceiling() {
        return ConsoleBlock.isCeiling(getBlockState());
    }

    private Quaternionf blockRotation() {
        return ConsoleBlock.rotationFor(getBlockState());
    }

    private Matrix4f socketBaseMatrix(Socket socket) {
        BlockPos pos = worldPosition;
        Vec3 off = socket.offset();
        return new Matrix4f().translate(pos.getX(), pos.getY(), pos.getZ()).translate(0.5f, 0.5f, 0.5f)
                .rotate(blockRotation()).translate((float) (off.x - 0.5), (float) (off.y - 0.5), (float) (off.z - 0.5))
                .rotate(socket.orientation()).translate(-0.5f, 0f, -0.5f);
    }

    /** Every mount location: each socket plus every sub-socket of the modules installed in them. */
    private List<MountSpot> mountSpots() {
        List<MountSpot> spots = new ArrayList<>();
        List<Socket> sockets = sockets();
        Direction facing = facing();
        boolean ceiling = ceiling();
        Quaternionf rotation = blockRotation();
        for (int i = 0; i < sockets.size(); i++) {
            // A free socket blocked by another module offers no mount location.
            if (isSocketFree(i) && isSocketBlocked(i)) continue;
            Socket socket = sockets.get(i);
            Vec3 center = socket.centerIn(facing, ceiling, worldPosition);
            Matrix4f frame = new Matrix4f().translate((float) center.x, (float) center.y, (float) center.z)
                    .rotate(rotation).rotate(socket.orientation());
            spots.add(new MountSpot(new MountTarget(i, null), center, socket.type(), !isSocketFree(i), frame));
            MountedModule module = module(i);
            if (module != null) {
                int socketIndex = i;
                ModulePartRender.walkSubSockets(module, socket.type(), socketBaseMatrix(socket), rotation, ceiling,
                        ModulePartRender.displayValues(module, module::value), (path, sub, head, subFrame) -> {
                            Vector3f c = subFrame.transformPosition(new Vector3f());
                            spots.add(new MountSpot(new MountTarget(socketIndex, path), new Vec3(c.x, c.y, c.z),
                                    sub.type(), head != null, new Matrix4f(subFrame)));
                        });
            }
        }
        return spots;
    }

    /**
     * The box around one installed module's parts, using frame-smoothed channel values and grown
     * by a small pick margin. Null for an empty socket.
     */
    @Nullable
    public AABB moduleBounds(int socket, float partialTick) {
        MountedModule module = module(socket);
        if (module == null) return null;

        Socket s = sockets().get(socket);
        boolean ceiling = ceiling();
        List<Vec3> points = new ArrayList<>();
        points.add(s.centerIn(facing(), ceiling, worldPosition));

        ModulePartRender.walkSubSockets(module, s.type(), socketBaseMatrix(s), blockRotation(), ceiling,
                ModulePartRender.displayValues(module, id -> channelValueAt(socket, id, partialTick)),
                (path, sub, head, frame) -> {
                    Vector3f c = frame.transformPosition(new Vector3f());
                    points.add(new Vec3(c.x, c.y, c.z));
                });

        // The box is seeded from the socket center, so it is never empty even when the module has
        // no sub-sockets.
        double minX = points.get(0).x, minY = points.get(0).y, minZ = points.get(0).z;
        double maxX = minX, maxY = minY, maxZ = minZ;
        for (Vec3 point : points) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            minZ = Math.min(minZ, point.z);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            maxZ = Math.max(maxZ, point.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(MODULE_PICK_MARGIN);
    }

    /** The socket's base frame: block position, block rotation, socket offset and orientation. */
    public Matrix4f socketMatrix(int socket) {
        return socketBaseMatrix(sockets().get(socket));
    }

    /** The frame of one mount location, or null when no such location exists. */
    @Nullable
    public Matrix4f mountFrameFor(MountTarget target) {
        for (MountSpot spot : mountSpots()) {
            if (spot.target().equals(target)) return spot.frame();
        }
        return null;
    }

    /** Free mount locations that would take this module type. */
    public List<MountSpot> freeMounts(ModuleType type) {
        List<MountSpot> out = new ArrayList<>();
        for (MountSpot spot : mountSpots()) {
            if (!spot.occupied() && type.fits(spot.slotType())) out.add(spot);
        }
        return out;
    }

    /** The free mount location for this module type nearest the aimed ray, if any is close enough. */
    @Nullable
    public MountTarget nearestFreeMount(Vec3 from, Vec3 to, ModuleType type) {
        return nearestMount(from, to, spot -> !spot.occupied() && type.fits(spot.slotType()));
    }

    /** The occupied mount location nearest the aimed ray, if any is close enough. */
    @Nullable
    public MountTarget nearestOccupiedMount(Vec3 from, Vec3 to) {
        return nearestMount(from, to, MountSpot::occupied);
    }

    @Nullable
    private MountTarget nearestMount(Vec3 fromWorld, Vec3 toWorld, Predicate<MountSpot> filter) {
        // The ray arrives in world space; bring it into the sub-level's space when this console sits on one.
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        Vec3 from;
        Vec3 to;
        if (subLevel == null) {
            from = fromWorld;
            to = toWorld;
        } else {
            Pose3dc pose = subLevel.logicalPose();
            from = pose.transformPositionInverse(fromWorld);
            to = pose.transformPositionInverse(toWorld);
        }

        Vec3 ray = to.subtract(from);
        double rayLengthSqr = ray.lengthSqr();
        MountTarget best = null;
        double bestDistance = Double.MAX_VALUE;
        for (MountSpot spot : mountSpots()) {
            if (!filter.test(spot)) continue;
            Vec3 center = spot.center();
            // This projects the spot center onto the segment and clamps it to the ends. For
            // example, with from=(0,0,0), to=(2,0,0) and center (1,1,0), t=0.5 and the squared
            // distance is 1. A zero-length ray falls back to the start point.
            double t = rayLengthSqr < 1e-6 ? 0
                    : Math.clamp(center.subtract(from).dot(ray) / rayLengthSqr, 0.0, 1.0);
            double distance = center.distanceToSqr(from.add(ray.scale(t)));
            // Occupied spots use a fixed radius, while free spots scale with their socket size.
            // Both are compared as squares, like the distance, so no square root is taken.
            double radius = spot.occupied() ? MOUNT_PICK_RADIUS : spot.slotType().halfExtent() + FREE_MOUNT_PICK_MARGIN;
            // Uses a strict less-than, so on a tie the spot listed first in mountSpots wins.
            if (distance < bestDistance && distance <= radius * radius) {
                bestDistance = distance;
                best = spot.target();
            }
        }
        return best;
    }

    /** The slot a head at a path goes into: its parent module and the sub-socket id on it. */
    private record HeadSlot(MountedModule parent, String subSocketId) {}

    /** Resolve the slot a slash-joined head path names; null when the path is empty or runs through a missing head. */
    @Nullable
    private HeadSlot resolveHeadSlot(int socket, String path) {
        MountedModule module = module(socket);
        if (module == null || path == null || path.isEmpty()) return null;
        String[] segments = path.split("/");
        // Every segment except the last names a head to step into. The last segment is the
        // sub-socket id on the module reached. For example, "a/b" goes through head "a" and
        // targets sub-socket "b".
        for (int i = 0; i < segments.length - 1; i++) {
            module = module.heads().get(segments[i]);
            if (module == null) return null;
        }
        return new HeadSlot(module, segments[segments.length - 1]);
    }

    /**
     * Install a module stack as a head at {@code path}, a slash-joined path of sub-socket ids
     * below the socket's module. Requires no active user, a free sub-socket and a fitting type.
     */
    public boolean attachHead(int socket, String path, ItemStack stack) {
        if (level == null || level.isClientSide || currentUser != null) return false;
        ModuleType headType = ModuleItem.typeOf(stack);
        HeadSlot slot = resolveHeadSlot(socket, path);
        if (headType == null || slot == null) return false;
        SubSocket sub = slot.parent().type().subSockets().get(slot.subSocketId());
        // Fails when the sub-socket does not exist on the parent or is already taken.
        if (sub == null || slot.parent().heads().get(slot.subSocketId()) != null) return false;
        if (!headType.fits(sub.type())) return false;

        List<ItemStack> rejectedHeads = new ArrayList<>();
        MountedModule head = MountedModule.fromStack(stack, rejectedHeads::add);
        if (head == null) return false;
        slot.parent().attachHead(slot.subSocketId(), head);
        for (ItemStack rejected : rejectedHeads) {
            Block.popResource(level, worldPosition.above(), rejected);
        }

        rebuildTransmitters();
        setChanged();
        sendData();
        return true;
    }

    /** Remove the head at {@code path} and return its module stack (empty if vacant or
     *  not a valid nested path). Mirrors {@link #dismount} for heads. */
    public ItemStack detachHead(int socket, String path) {
        if (level == null || level.isClientSide || currentUser != null) return ItemStack.EMPTY;
        HeadSlot slot = resolveHeadSlot(socket, path);
        if (slot == null) return ItemStack.EMPTY;
        MountedModule removed = slot.parent().detachHead(slot.subSocketId());
        if (removed == null) return ItemStack.EMPTY;

        rebuildTransmitters();
        setChanged();
        sendData();
        return removed.toStack();
    }

    /** A module's configuration changed: rewire the Redstone Link transmitters and sync. */
    public void configChanged() {
        if (level == null || level.isClientSide) return;
        rebuildTransmitters();
        setChanged();
        sendData();
    }

    /**
     * Apply an update to one channel's configuration and let {@link #configChanged} rebuild
     * everything that depends on it.
     */
    public void updateChannelConfig(int socket, String channelId,
                                    UnaryOperator<ModuleConfig.ChannelConfig> update) {
        if (level == null || level.isClientSide) return;
        MountedModule module = module(socket);
        if (module != null && module.updateChannelConfig(channelId, update)) configChanged();
    }

    /**
     * Set the custom name of the module at {@code subPath} below the socket's module. The name
     * does not affect the wiring, so there is no transmitter rebuild, only a sync.
     */
    public void setModuleName(int socket, String subPath, @Nullable Component name) {
        if (level == null || level.isClientSide) return;
        MountedModule module = module(socket);
        MountedModule node = module == null ? null : module.nodeAt(subPath);
        if (node == null) return;
        node.setCustomName(name);
        setChanged();
        sendData();
    }

    /**
     * The configuration for a module being installed. A stack carrying a stored
     * {@link ModuleConfig} is restored whole. Otherwise the type's defaults are used, with every
     * key already bound by a module on this console cleared, and with a mouse analog source
     * switched off when another module already uses a mouse mode.
     */
    private ModuleConfig configForInstall(ModuleType type, ItemStack stack) {
        ModuleConfig restored = stack.get(AeroworksDataComponents.MODULE_CONFIG.get());
        // A stored config is returned as is, without checking it against keys or mouse use already
        // on this console.
        if (restored != null) return restored;

        ModuleConfig defaults = ModuleConfig.defaultFor(type);
        Set<String> usedKeys = new HashSet<>();
        boolean mouseTaken = false;
        for (MountedModule mounted : modules) {
            if (mounted == null) continue;
            mouseTaken |= mounted.anyMouseMode();
            for (ModuleConfig.ChannelConfig channel : mounted.config().channels().values()) {
                if (!channel.positiveKey().isEmpty()) usedKeys.add(channel.positiveKey());
                if (!channel.negativeKey().isEmpty()) usedKeys.add(channel.negativeKey());
            }
        }

        Map<String, ModuleConfig.ChannelConfig> channels = new HashMap<>();
        for (Map.Entry<String, ModuleConfig.ChannelConfig> entry : defaults.channels().entrySet()) {
            ModuleConfig.ChannelConfig channel = entry.getValue();
            // Any default key already used on this console is cleared to an empty string, leaving
            // that direction unbound.
            channels.put(entry.getKey(), channel
                    .withPositiveKey(usedKeys.contains(channel.positiveKey()) ? "" : channel.positiveKey())
                    .withNegativeKey(usedKeys.contains(channel.negativeKey()) ? "" : channel.negativeKey())
                    // Only one module per console gets the mouse.
                    .withAnalogActive(channel.analogActive()
                            && !(mouseTaken && InputSource.isMouse(channel.analogSource()))));
        }
        return new ModuleConfig(channels);
    }

    // ====================================================================
    // Redstone Link network
    // ====================================================================

    private void registerAllTransmitters() {
        if (level == null || level.isClientSide || networkRegistered) return;
        buildTransmitterList();
        for (ControlTransmitter t : transmitters) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, t);
            // Seeds lastStrength so the first pushNetworkIfChanged does not treat every
            // transmitter as changed.
            t.lastStrength = t.getTransmittedStrength();
        }
        networkRegistered = true;
    }

    private void unregisterAllTransmitters() {
        if (level == null || level.isClientSide || !networkRegistered) return;
        for (ControlTransmitter t : transmitters) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, t);
        }
        networkRegistered = false;
    }

    private void rebuildTransmitters() {
        if (level == null || level.isClientSide) return;
        // Registration state is captured before unregistering, because unregistering clears the
        // flag. A console that was never registered only gets its list rebuilt and stays off the
        // network.
        boolean wasRegistered = networkRegistered;
        unregisterAllTransmitters();
        if (wasRegistered) {
            registerAllTransmitters();
        } else {
            buildTransmitterList();
        }
    }

    private void buildTransmitterList() {
        transmitters.clear();
        for (int socket = 0; socket < modules.length; socket++) {
            MountedModule module = modules[socket];
            if (module == null) continue;
            for (ControlChannel channel : module.channels()) {
                switch (channel.kind()) {
                    case AXIS -> {
                        // Each axis gets two transmitters, marked 1 and -1, one per direction. A
                        // button gets a single one, marked 0.
                        transmitters.add(new ControlTransmitter(this, socket, channel.id(), 1));
                        transmitters.add(new ControlTransmitter(this, socket, channel.id(), -1));
                    }
                    case BUTTON -> transmitters.add(new ControlTransmitter(this, socket, channel.id(), 0));
                }
            }
        }
    }

    private void pushNetworkIfChanged() {
        if (level == null || level.isClientSide || !networkRegistered) return;
        for (ControlTransmitter t : transmitters) {
            int current = t.getTransmittedStrength();
            // The network is only updated when a transmitter's strength actually changed, so idle
            // ticks send nothing.
            if (current != t.lastStrength) {
                t.lastStrength = current;
                Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, t);
            }
        }
    }

    @Override
    public void invalidate() {
        // Transmitters are unregistered first, so a removed console stops driving its channels.
        unregisterAllTransmitters();
        if (level != null && level.isClientSide) {
            // Leave control mode if the local player was driving this console.
            ConsoleControlClient.exitIfControlling(worldPosition);
        } else if (currentUser != null) {
            // Drop this console's session record and release the other consoles of its group.
            SERVER_ACTIVE_SESSIONS.remove(currentUser, this);
            for (ConsoleBlockEntity member : ConsoleGroup.of(this)) {
                // Only the other members are cleared here. This console just drops its record and
                // is not sent back through clearUser.
                if (member != this) member.clearUser();
            }
        }
        super.invalidate();
    }

    // ====================================================================
    // Persistence
    // ====================================================================

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        ListTag modulesTag = new ListTag();
        for (int i = 0; i < modules.length; i++) {
            if (modules[i] == null) continue;
            CompoundTag entry = modules[i].write(registries);
            entry.putInt("Socket", i);
            modulesTag.add(entry);
        }
        tag.put("Modules", modulesTag);

        // The user is only written into client sync packets. It is never saved to disk, so the
        // lock does not survive a reload.
        if (clientPacket && currentUser != null) {
            tag.putUUID("CurrentUser", currentUser);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        // Sockets are cleared first, so a socket missing from the list ends up empty instead of
        // keeping its old module. Entries whose socket index is out of range for this block are
        // skipped.
        Arrays.fill(modules, null);
        ListTag modulesTag = tag.getList("Modules", Tag.TAG_COMPOUND);
        for (int i = 0; i < modulesTag.size(); i++) {
            CompoundTag entry = modulesTag.getCompound(i);
            int socket = entry.getInt("Socket");
            if (socket >= 0 && socket < modules.length) {
                modules[socket] = MountedModule.read(entry, registries);
            }
        }

        // Registered transmitters were built from the previous modules; rebuild them for the new ones.
        if (networkRegistered) rebuildTransmitters();

        if (clientPacket) {
            UUID previous = currentUser;
            currentUser = tag.hasUUID("CurrentUser") ? tag.getUUID("CurrentUser") : null;
            // Enter or leave control mode when the synced user changes to or from the local player.
            if (level != null && level.isClientSide) {
                UUID me = clientPlayerUuid();
                if (me != null) {
                    // Control mode is only switched on a transition. A repeated sync naming the
                    // same user does not re-enter control mode.
                    if (me.equals(currentUser) && !me.equals(previous)) {
                        ConsoleControlClient.enter(worldPosition);
                    } else if (me.equals(previous) && !me.equals(currentUser)) {
                        ConsoleControlClient.exitIfControlling(worldPosition);
                    }
                }
            }
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // A console with no modules adds no contents component.
        if (!hasModules()) return;
        ControllerContents contents = ControllerContents.EMPTY;
        for (int i = 0; i < modules.length; i++) {
            if (modules[i] != null) contents = contents.with(i, modules[i].toStack());
        }
        components.set(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), contents);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        ControllerContents contents = input.getOrDefault(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY);
        List<Socket> sockets = sockets();
        for (int i = 0; i < modules.length; i++) {
            MountedModule module = MountedModule.fromStack(contents.module(i));
            // A module that doesn't fit this socket's type leaves the socket empty.
            modules[i] = module != null && module.type().fits(sockets.get(i).type()) ? module : null;
        }
        if (networkRegistered) rebuildTransmitters();
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Modules are carried by the contents component, so the raw list is stripped from the tag
        // to avoid holding them twice.
        tag.remove("Modules");
    }
}
