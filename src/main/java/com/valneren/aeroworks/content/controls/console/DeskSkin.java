package com.valneren.aeroworks.content.controls.console;

import com.simibubi.create.AllTags;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Independent copycat-style materials for the console's two zones, frame and panel, each with
 * the item that was consumed to apply it.
 */
public final class DeskSkin {

    public enum Zone {
        /**
         * Each zone's tint index must match the tint index on its baked quads; byTint maps any
         * unknown index to FRAME.
         */
        FRAME("SkinFrame", 0), PANEL("SkinPanel", 1);

        private final String materialKey;
        private final String itemKey;
        private final int tintIndex;
        /**
         * Each constant holds its own ModelProperty instances, so model data lookups are keyed per
         * zone and by identity.
         */
        private final ModelProperty<BlockState> property = new ModelProperty<>();
        private final ModelProperty<ModelData> wrappedProperty = new ModelProperty<>();
        /** Whether this zone's material renders as emissive. */
        private final ModelProperty<Boolean> emissiveProperty = new ModelProperty<>();

        Zone(String tagKey, int tintIndex) {
            // NBT keys come from the tag key, for example "SkinFrameMaterial" and "SkinFrameItem";
            // renaming a tag key orphans saved data.
            this.materialKey = tagKey + "Material";
            this.itemKey = tagKey + "Item";
            this.tintIndex = tintIndex;
        }

        public ModelProperty<BlockState> property() {
            return property;
        }

        public ModelProperty<ModelData> wrappedProperty() {
            return wrappedProperty;
        }

        public ModelProperty<Boolean> emissiveProperty() {
            return emissiveProperty;
        }

        /** The baked-model tint index of the quads this zone's material textures. */
        public int tintIndex() {
            return tintIndex;
        }

        /** The zone that emits {@linkplain #tintIndex() tint index} {@code tint}, else the frame. */
        public static Zone byTint(int tint) {
            return tint == PANEL.tintIndex() ? PANEL : FRAME;
        }
    }

    /**
     * The skinned material at {@code zone}: from the position's model data if present, else from
     * the console block entity there.
     */
    @Nullable
    public static BlockState materialAt(BlockAndTintGetter level, BlockPos pos, Zone zone) {
        // Model data is checked first so client rendering can use it before reaching the block
        // entity; a null from it falls through to the block entity.
        BlockState fromModel = level.getModelData(pos).get(zone.property());
        if (fromModel != null) return fromModel;
        return level.getBlockEntity(pos) instanceof ConsoleBlockEntity console
                ? console.deskSkin().material(zone)
                : null;
    }

    /**
     * Arrays are indexed by Zone ordinal, so reordering the enum constants changes which slot each
     * zone uses.
     */
    private final BlockState[] materials = new BlockState[Zone.values().length];
    private final ItemStack[] items = new ItemStack[Zone.values().length];

    public DeskSkin() {
        // Items start as EMPTY, never null, so clear and item never return null.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Emptiness looks only at materials; an item with a null material does not count.
     */
    public boolean isEmpty() {
        for (BlockState material : materials) {
            if (material != null) return false;
        }
        return true;
    }

    @Nullable
    public BlockState material(Zone zone) {
        return materials[zone.ordinal()];
    }

    /** The consumed item backing {@link #material(Zone)}. */
    public ItemStack item(Zone zone) {
        return items[zone.ordinal()];
    }

    public void set(Zone zone, BlockState material, ItemStack consumed) {
        materials[zone.ordinal()] = material;
        items[zone.ordinal()] = consumed;
    }

    /** Clears {@code zone}, returning the consumed item. */
    public ItemStack clear(Zone zone) {
        ItemStack previous = items[zone.ordinal()];
        materials[zone.ordinal()] = null;
        items[zone.ordinal()] = ItemStack.EMPTY;
        return previous;
    }

    /** The brightest light any skinned material emits at {@code pos}. */
    public int lightEmission(Level level, BlockPos pos) {
        int light = 0;
        for (BlockState material : materials) {
            // This is the highest emission across zones, not a sum; with no materials it returns
            // 0.
            if (material != null) light = Math.max(light, material.getLightEmission(level, pos));
        }
        return light;
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        for (Zone zone : Zone.values()) {
            BlockState material = materials[zone.ordinal()];
            // Zones without a material write neither key, so read treats them as cleared.
            if (material == null) continue;
            tag.put(zone.materialKey, NbtUtils.writeBlockState(material));
            tag.put(zone.itemKey, items[zone.ordinal()].saveOptional(registries));
        }
    }

    /** Returns whether any zone's material changed. */
    public boolean read(CompoundTag tag, HolderGetter<Block> blocks, HolderLookup.Provider registries) {
        boolean changed = false;
        for (Zone zone : Zone.values()) {
            BlockState material = null;
            if (tag.contains(zone.materialKey)) {
                material = NbtUtils.readBlockState(blocks, tag.getCompound(zone.materialKey));
                // An air state is stored as null, so an unreadable or missing block does not
                // become an air skin.
                if (material.isAir()) material = null;
            }
            // This compares by reference, which suits block states since each state is a single
            // shared instance.
            if (material != materials[zone.ordinal()]) changed = true;
            materials[zone.ordinal()] = material;
            // The item is read only when a material exists; a stray item key without a material is
            // ignored.
            items[zone.ordinal()] = material == null
                    ? ItemStack.EMPTY
                    : ItemStack.parseOptional(registries, tag.getCompound(zone.itemKey));
        }
        return changed;
    }

    /**
     * The skin acceptance test, in order: only block items, never copycats or consoles; Create's
     * copycat allow tag accepts, its deny tag rejects; block entities and stairs are rejected;
     * otherwise the block must have a full-cube shape and a non-empty collision shape.
     */
    @Nullable
    public static BlockState acceptedState(Level level, BlockPos pos, ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) return null;
        Block block = blockItem.getBlock();
        if (block instanceof CopycatBlock || block instanceof ConsoleBlock) return null;

        BlockState material = block.defaultBlockState();
        // The allow tag is checked before the deny tag and the shape tests, so allowed blocks skip
        // every later check.
        if (AllTags.AllBlockTags.COPYCAT_ALLOW.matches(block)) return material;
        if (AllTags.AllBlockTags.COPYCAT_DENY.matches(block)) return null;
        if (block instanceof EntityBlock || block instanceof StairBlock) return null;

        VoxelShape shape = material.getShape(level, pos);
        // Only the bounds are compared, so a shape whose bounds fill the whole cube but has hollow
        // regions still passes.
        if (shape.isEmpty() || !shape.bounds().equals(Shapes.block().bounds())) return null;
        // Full-cube outlines without any collision are still rejected.
        if (material.getCollisionShape(level, pos).isEmpty()) return null;
        return material;
    }
}
