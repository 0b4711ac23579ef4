// Stand-in for Registrate's MenuBuilder: the menu type (server and client factories) and its screen factory.
package com.tterrag.registrate.builders;

import java.util.List;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.MenuEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuBuilder<T extends AbstractContainerMenu, S extends Screen & MenuAccess<T>> {

    @FunctionalInterface
    public interface ForgeMenuFactory<T extends AbstractContainerMenu> {
        T create(MenuType<T> type, int windowId, Inventory inv, RegistryFriendlyByteBuf buffer);
    }

    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu, T extends Screen & MenuAccess<M>> {
        T create(M menu, Inventory inv, Component displayName);
    }

    private final AbstractRegistrate<?> owner;
    private final String name;
    private final ForgeMenuFactory<T> factory;
    private final NonNullSupplier<ScreenFactory<T, S>> screenFactory;
    private MenuEntry<T> entry;

    public MenuBuilder(AbstractRegistrate<?> owner, String name, ForgeMenuFactory<T> factory,
            NonNullSupplier<ScreenFactory<T, S>> screenFactory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
        this.screenFactory = screenFactory;
    }

    @SuppressWarnings("unchecked")
    public MenuEntry<T> register() {
        if (entry != null) return entry;
        entry = new MenuEntry<>(ResourceLocation.fromNamespaceAndPath(owner.getModid(), name));
        owner.register(Registries.MENU, name, () -> {
            MenuType<T>[] self = new MenuType[1];
            self[0] = new MenuType<>(new MenuType.MenuSupplier<T>() {
                @Override
                public T create(int id, Inventory inv) {
                    return factory.create(self[0], id, inv, null);
                }

                @Override
                public T create(int id, Inventory inv, RegistryFriendlyByteBuf extra) {
                    return factory.create(self[0], id, inv, extra);
                }
            });
            return self[0];
        }, List.of(), entry);
        MenuEntry<T> e = entry;
        owner.addScreenHook(event -> event.<T, S>register(e.get(), (menu, inv, title) -> screenFactory.get().create(menu, inv, title)));
        return entry;
    }
}
