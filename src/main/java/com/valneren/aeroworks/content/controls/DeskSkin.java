package com.valneren.aeroworks.content.controls;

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
 * Skin materials retained by a desk: one block state and the item it was taken from per {@link Zone}.
 */
public final class DeskSkin {

    /** The two surfaces a desk can wear. */
    public enum Zone {
        FRAME("SkinFrame", 0),
        PANEL("SkinPanel", 1);

        /** NBT keys for this zone's material and item. */
        private final String materialKey;
        private final String itemKey;
        /** The tint index a face carries for this zone. */
        private final int tintIndex;
        /** Model-data keys for this zone. */
        private final ModelProperty<BlockState> property = new ModelProperty<>();
        private final ModelProperty<ModelData> wrappedProperty = new ModelProperty<>();
        private final ModelProperty<Boolean> emissiveProperty = new ModelProperty<>();

        Zone(String tag, int tintIndex) {
            this.materialKey = tag + "Material";
            this.itemKey = tag + "Item";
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

        public int tintIndex() {
            return tintIndex;
        }

        public static Zone byTint(int tintIndex) {
            // Any tint index other than the panel's maps to FRAME, including indices that belong
            // to neither zone.
            return tintIndex == PANEL.tintIndex ? PANEL : FRAME;
        }
    }

    /**
     * The material on one zone of a block, read from its model data, falling back to the console block entity.
     */
    @Nullable
    public static BlockState materialAt(BlockAndTintGetter level, BlockPos pos, Zone zone) {
        // Model data is checked first because it is what the client renders; the block-entity
        // fallback covers the case where the model data is not yet populated.
        BlockState fromModel = level.getModelData(pos).get(zone.property());
        if (fromModel != null) {
            return fromModel;
        }
        return level.getBlockEntity(pos) instanceof ConsoleBlockEntity console ? console.deskSkin().material(zone) : null;
    }

    /**
     * Indexed by Zone ordinal. A null material means the zone is untouched, and its item is then
     * ItemStack.EMPTY.
     */
    private final BlockState[] materials = new BlockState[Zone.values().length];
    private final ItemStack[] items = new ItemStack[Zone.values().length];

    public DeskSkin() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public boolean isEmpty() {
        for (BlockState material : materials) {
            if (material != null) {
                return false;
            }
        }
        return true;
    }

    /** The material in a zone, or {@code null} when the zone is untouched. */
    @Nullable
    public BlockState material(Zone zone) {
        return materials[zone.ordinal()];
    }

    public ItemStack item(Zone zone) {
        return items[zone.ordinal()];
    }

    public void set(Zone zone, BlockState material, ItemStack consumed) {
        materials[zone.ordinal()] = material;
        items[zone.ordinal()] = consumed;
    }

    /** Remove a zone's material and hand back the stack it was taken from, for popping it out. */
    public ItemStack clear(Zone zone) {
        ItemStack previous = items[zone.ordinal()];
        materials[zone.ordinal()] = null;
        items[zone.ordinal()] = ItemStack.EMPTY;
        return previous;
    }

    /**
     * Greatest light emission among installed materials.
     */
    public int lightEmission(Level level, BlockPos pos) {
        int light = 0;
        for (BlockState material : materials) {
            if (material != null) {
                light = Math.max(light, material.getLightEmission(level, pos));
            }
        }
        return light;
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        for (Zone zone : Zone.values()) {
            BlockState material = materials[zone.ordinal()];
            // Only zones with a material are written, so an absent key on read means the zone is
            // cleared.
            if (material != null) {
                tag.put(zone.materialKey, NbtUtils.writeBlockState(material));
                tag.put(zone.itemKey, items[zone.ordinal()].saveOptional(registries));
            }
        }
    }

    /**
     * @return whether the installed materials changed.
     */
    public boolean read(CompoundTag tag, HolderGetter<Block> blocks, HolderLookup.Provider registries) {
        boolean changed = false;
        for (Zone zone : Zone.values()) {
            BlockState material = null;
            if (tag.contains(zone.materialKey)) {
                material = NbtUtils.readBlockState(blocks, tag.getCompound(zone.materialKey));
                // A material read back as air is treated as no material, for example when the
                // stored block no longer resolves.
                if (material.isAir()) {
                    material = null;
                }
            }
            // Reference comparison works because block states are shared singletons, so equal
            // states compare identical.
            if (material != materials[zone.ordinal()]) {
                changed = true;
            }
            materials[zone.ordinal()] = material;
            items[zone.ordinal()] = material == null ? ItemStack.EMPTY
                    : ItemStack.parseOptional(registries, tag.getCompound(zone.itemKey));
        }
        return changed;
    }

    /**
     * The block state a stack would install as, or {@code null} when it is not a usable material.
     *
     * <p>Copycats and consoles are refused.</p>
     */
    @Nullable
    public static BlockState acceptedState(Level level, BlockPos pos, ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return null;
        }
        Block block = blockItem.getBlock();
        if (block instanceof CopycatBlock || block instanceof ConsoleBlock) {
            return null;
        }
        BlockState applied = block.defaultBlockState();
        // The copycat tags decide first; otherwise only full, collidable cubes without a block entity qualify.
        if (AllTags.AllBlockTags.COPYCAT_ALLOW.matches(block)) {
            return applied;
        }
        if (AllTags.AllBlockTags.COPYCAT_DENY.matches(block)) {
            return null;
        }
        if (block instanceof EntityBlock
                || block instanceof StairBlock) {
            return null;
        }
        VoxelShape shape = applied.getShape(level, pos);
        // Only shapes whose bounds equal a full cube pass; slabs and partial blocks are refused.
        if (shape.isEmpty() || !shape.bounds().equals(Shapes.block().bounds())) {
            return null;
        }
        // Refuses full-looking blocks that cannot be collided with.
        if (applied.getCollisionShape(level, pos).isEmpty()) {
            return null;
        }
        return applied;
    }

}
