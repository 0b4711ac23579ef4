// Stand-in for Registrate's ItemBuilder: item properties and register callbacks.
package com.tterrag.registrate.builders;

import java.util.List;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Adds no default item model or language entry, unlike Registrate's item builder, which generates
 * both by default.
 */
public class ItemBuilder<T extends Item, P> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final NonNullFunction<Item.Properties, T> factory;
    private ItemEntry<T> entry;

    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<Item.Properties, T> factory) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.factory = factory;
    }

    public ItemEntry<T> register() {
        if (entry == null)
            entry = owner.register(Registries.ITEM, name, () -> factory.apply(new Item.Properties()), List.of(), new ItemEntry<>(ResourceLocation.fromNamespaceAndPath(owner.getModid(), name)));
        return entry;
    }

    public P build() {
        register();
        return parent;
    }
}
