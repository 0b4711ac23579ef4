// Stand-in for Minecraft's Level: holds block states, block entities (with their lifecycle), entities and players;
// runs neighbour updates, redstone signals, scheduled ticks and block entity tickers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.TickPriority;
import net.neoforged.neoforge.common.world.AuxiliaryLightManager;

public class Level implements LevelAccessor {
    /** Vanilla neighbour-update order. */
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Harness hook: called by sendBlockUpdated with the changed position. */
    public Consumer<BlockPos> blockUpdateListener;

    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<BlockPos, Integer> auxLight = new HashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long gameTime;
    private long tickCounter;

    private record ScheduledTick(BlockPos pos, Block block, long triggerTick, TickPriority priority, long order) {}

    public Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    @Override public long getGameTime() { return gameTime; }
    /**
     * Always the built-in registries, unlike the game, whose level registry access also holds the
     * data-pack registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        Block block = state.getBlock();

        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(block) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return true;
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.isRemoved()) createBlockEntity(pos, state);
            else be.setBlockState(state);
        }

        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, block);
        // Only the six direct neighbours get shape updates and only UPDATE_NEIGHBORS is masked
        // off; the game also clears its suicide flag and runs the old and new states' indirect
        // (diagonal) shape updates.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~Block.UPDATE_NEIGHBORS;
            for (Direction dir : UPDATE_ORDER) {
                BlockPos neighbourPos = pos.relative(dir);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(dir.getOpposite(), getBlockState(pos), this, neighbourPos, pos);
                if (updated != neighbour) setBlock(neighbourPos, updated, neighbourFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * isMoving is ignored and the result is always air, where the game puts back the block of the
     * fluid that was there and adds the moving flag.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Removes the block, dropping its loot (its item with the block entity's components) when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        // Unlike the game, no break effect is sent, and removal goes through removeBlock, so any
        // fluid here is cleared as well.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        return removeBlock(pos, false);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Called with the old and new state of a changed block; tells the harness (client sync, redraw). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only the listener hears of the change; unlike ServerLevel, no packet is sent and the
        // states and flags are ignored.
        if (blockUpdateListener != null) blockUpdateListener.accept(pos);
    }

    // ---- block entities ----

    /** The block entity at pos; like the game, one is created on demand when the block should have one. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && !be.isRemoved()) return be;
        BlockState state = getBlockState(pos);
        return state.hasBlockEntity() ? createBlockEntity(pos, state) : null;
    }

    private BlockEntity createBlockEntity(BlockPos pos, BlockState state) {
        BlockEntity be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        if (be != null) setBlockEntity(be);
        return be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        freshBlockEntities.add(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
        freshBlockEntities.remove(be);
    }

    /** All block entities currently in the level. */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    /** Unloads every block entity like a chunk unload does (onChunkUnloaded, then setRemoved). */
    public void unloadBlockEntities() {
        List<BlockEntity> all = new ArrayList<>(blockEntities.values());
        all.forEach(BlockEntity::onChunkUnloaded);
        all.forEach(BlockEntity::setRemoved);
        blockEntities.clear();
        freshBlockEntities.clear();
    }

    // ---- neighbours and redstone ----

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : UPDATE_ORDER) neighborChanged(pos.relative(dir), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block fromBlock, BlockPos fromPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, fromBlock, fromPos, false);
    }

    /** The signal the block at pos sends out in direction dir (a powered solid block passes on direct power). */
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int weak = state.getSignal(this, pos, dir);
        return state.isRedstoneConductor(this, pos) ? Math.max(weak, getDirectSignalTo(pos)) : weak;
    }

    public int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction dir : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(dir), dir));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) if (getSignal(pos.relative(dir), dir) > 0) return true;
        return false;
    }

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay, TickPriority priority) {
        for (ScheduledTick t : scheduledTicks) if (t.pos.equals(pos) && t.block == block) return;
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay, priority, tickCounter++));
    }

    /** One game tick: due scheduled block ticks (server), then newly added block entities' onLoad, then tickers. */
    public void tick() {
        gameTime++;
        if (!isClientSide && this instanceof ServerLevel server) {
            List<ScheduledTick> due = new ArrayList<>();
            for (ScheduledTick t : scheduledTicks) if (t.triggerTick <= gameTime) due.add(t);
            scheduledTicks.removeAll(due);
            due.sort((a, b) -> a.triggerTick != b.triggerTick ? Long.compare(a.triggerTick, b.triggerTick)
                    : a.priority != b.priority ? Integer.compare(a.priority.getValue(), b.priority.getValue())
                    : Long.compare(a.order, b.order));
            for (ScheduledTick t : due) {
                BlockState state = getBlockState(t.pos);
                if (state.is(t.block)) state.tick(server, t.pos, random);
            }
        }
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity be : fresh) if (!be.isRemoved()) be.onLoad();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) tickBlockEntity(eb, state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntity be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    // ---- entities, players, sounds, light ----

    public boolean addFreshEntity(Entity entity) {
        // Always accepts and returns true; the game refuses an entity whose UUID is already in
        // use.
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /**
     * Entities match by their position point alone, where the game tests their bounding box
     * against the area.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && area.contains(e.position())) out.add(type.cast(e));
        for (Player p : players)
            if (type.isInstance(p) && area.contains(p.position())) out.add(type.cast(p));
        return out;
    }

    public void addPlayer(Player player) {
        player.setLevel(this);
        if (!players.contains(player)) players.add(player);
    }

    public void removePlayer(Player player) { players.remove(player); }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /**
     * Empty body: unlike the game, no sound is played or sent.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * One store serves every position and pos is ignored, unlike NeoForge, which keeps one manager
     * per chunk.
     */
    @Override
    public AuxiliaryLightManager getAuxLightManager(BlockPos pos) { return auxLightManager; }

    private final AuxiliaryLightManager auxLightManager = new AuxiliaryLightManager() {
        @Override public void setLightAt(BlockPos pos, int light) {
            if (light <= 0) auxLight.remove(pos); else auxLight.put(pos, light);
        }
        @Override public int getLightAt(BlockPos pos) { return auxLight.getOrDefault(pos, 0); }
    };
}
