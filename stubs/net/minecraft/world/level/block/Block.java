// Stand-in for Minecraft's Block: a block type with its state definition, default state and item.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** A shape in pixel units (0..16) as a block-local VoxelShape. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Drops a stack as an item entity at the block's centre (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, the item lands exactly at the block centre with no random offset, and
        // the block-drops game rule is not consulted.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /**
     * The stand-in's loot: the block's loot table (data/<namespace>/loot_table/blocks/<path>.json) as far as the mod's
     * tables go: each minecraft:item entry gives its item, and minecraft:copy_components from the block entity copies
     * the listed components. A block with no table drops its plain item.
     */
    public static java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
                                                     net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                                     net.minecraft.world.entity.Entity entity, ItemStack tool) {
        // tool and entity are ignored, as are entry conditions, pool rolls and every function but
        // copy_components, so each item entry gives a stack of one; a block without a table drops
        // its item here, where the game drops nothing.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = id == null ? null : "/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (var in = path == null ? null : Block.class.getResourceAsStream(path)) {
            if (in == null) {
                Item item = state.getBlock().asItem();
                return item == Items.AIR ? java.util.List.of() : java.util.List.of(new ItemStack(item));
            }
            java.util.List<ItemStack> drops = new java.util.ArrayList<>();
            var table = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            for (var pool : table.getAsJsonObject().getAsJsonArray("pools"))
                for (var element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    var entry = element.getAsJsonObject();
                    if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                    if (entry.has("functions")) for (var function : entry.getAsJsonArray("functions")) {
                        var copy = function.getAsJsonObject();
                        if (!copy.get("function").getAsString().equals("minecraft:copy_components")
                                || !copy.get("source").getAsString().equals("block_entity") || blockEntity == null) continue;
                        var components = blockEntity.collectComponents();
                        for (var include : copy.getAsJsonArray("include"))
                            copyComponent(stack, components, BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(include.getAsString())));
                    }
                    drops.add(stack);
                }
            return drops;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static <T> void copyComponent(ItemStack stack, net.minecraft.core.component.DataComponentMap from,
                                          net.minecraft.core.component.DataComponentType<T> type) {
        if (type != null && from.has(type)) stack.set(type, from.get(type));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos,
                                     net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                     net.minecraft.world.entity.Entity entity, ItemStack tool) {
        // Unlike the game, spawnAfterBreak is never called, so breaking gives no experience or
        // other after-break effects.
        if (level instanceof net.minecraft.server.level.ServerLevel server)
            for (ItemStack drop : getDrops(state, server, pos, blockEntity, entity, tool)) popResource(level, pos, drop);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {}

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /** NeoForge: the light this state gives off here; defaults to the properties' light level. */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    @Override public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.containsValue(this) ? BuiltInRegistries.BLOCK.getKey(this) : null;
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.containsValue(this) ? BuiltInRegistries.BLOCK.getKey(this) : null;
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
