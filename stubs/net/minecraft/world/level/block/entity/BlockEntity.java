// Stand-in for Minecraft's BlockEntity: per-position data in a level with its lifecycle, NBT and item components.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public boolean hasLevel() { return level != null; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }

    /** The stand-in has no chunk to mark dirty. */
    public void setChanged() {}

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    /** NeoForge: called once the block entity is in its level. */
    public void onLoad() {}

    /** NeoForge: called when the level (chunk) holding it unloads, before setRemoved. */
    public void onChunkUnloaded() {}

    /** NeoForge: asks the client to rebuild model data; nothing to rebuild here. */
    public void requestModelDataUpdate() {}
    public ModelData getModelData() { return ModelData.EMPTY; }

    // ---- NBT ----

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        // Only loadAdditional runs; Minecraft also restores components() from the tag.
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Minecraft also merges the components map into this tag; this stub does not.
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        ResourceLocation id = BlockEntityType.getKey(type);
        // No registry key leaves out "id" here; Minecraft throws.
        if (id != null) tag.putString("id", id.toString());
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** What the server sends the client when the block entity is synced. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /** NeoForge: the client takes a synced tag (the harness calls this with the server's getUpdateTag). */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }

    // ---- item components ----

    protected void collectImplicitComponents(DataComponentMap.Builder components) {}
    protected void applyImplicitComponents(DataComponentInput input) {}
    public void removeComponentsFromTag(CompoundTag tag) {}

    public DataComponentMap components() { return components; }

    /** The components an item of this block entity carries (pick-block, drops). */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    public final void applyComponents(DataComponentMap map) {
        Set<DataComponentType<?>> used = new java.util.HashSet<>();
        applyImplicitComponents(new DataComponentInput() {
            @Override public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
                used.add(type);
                T value = map.get(type);
                return value != null ? value : fallback;
            }
        });
        DataComponentMap.Builder rest = DataComponentMap.builder();
        // Keeps every unread component; Minecraft keeps only the stack's own patch additions,
        // minus block entity data.
        for (DataComponentType<?> t : map.keySet()) if (!used.contains(t)) copy(rest, map, t);
        components = rest.build();
    }

    /** What a placed block item hands its block entity. */
    public final void applyComponentsFromItemStack(ItemStack stack) { applyComponents(stack.getComponents()); }

    private static <T> void copy(DataComponentMap.Builder to, DataComponentMap from, DataComponentType<T> type) {
        to.set(type, from.get(type));
    }

    public interface DataComponentInput {
        <T> T getOrDefault(DataComponentType<? extends T> type, T fallback);
    }
}
