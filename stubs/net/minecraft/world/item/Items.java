// Stand-in for Minecraft's Items: the vanilla items the mod and stand-ins name, registered under minecraft: ids on class load.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GLOWSTONE = block(Blocks.GLOWSTONE);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
    public static final Item REDSTONE = register("redstone", new BlockItem(Blocks.REDSTONE_WIRE, new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DRIED_KELP = register("dried_kelp", new Item(new Item.Properties()));
    /** One dye item per colour, "minecraft:<colour>_dye". */
    public static final Map<DyeColor, Item> DYES = dyes();

    private Items() {}

    private static Map<DyeColor, Item> dyes() {
        Map<DyeColor, Item> dyes = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values())
            dyes.put(color, register(color.getName() + "_dye", new Item(new Item.Properties())));
        return dyes;
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static <T extends Item> T register(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
