// Stand-in for Create's AllItems: the Create items this mod names, registered under create: ids when loaded.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.Tags;

public class AllItems {

    public static final ItemEntry<WrenchItem> WRENCH = register("wrench", new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> ANDESITE_ALLOY = register("andesite_alloy", new Item(new Item.Properties()));

    static {
        Tags.Items.TOOLS_WRENCH.add(WRENCH.get());
    }

    private static <T extends Item> ItemEntry<T> register(String name, T item) {
        Registry.register(BuiltInRegistries.ITEM, Create.asResource(name), item);
        return new ItemEntry<>(Create.asResource(name));
    }
}
