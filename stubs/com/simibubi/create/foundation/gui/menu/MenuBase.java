// Stand-in for Create's MenuBase: a menu around one content holder — the server passes it, the client reads it from
// the menu's extra data (createOnClient); then initAndReadInventory and addSlots run; saveData when closed.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public abstract class MenuBase<T> extends AbstractContainerMenu {

    public Player player;
    public Inventory playerInventory;
    public T contentHolder;

    protected MenuBase(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id);
        init(inv, createOnClient(extraData));
    }

    protected MenuBase(MenuType<?> type, int id, Inventory inv, T contentHolder) {
        super(type, id);
        init(inv, contentHolder);
    }

    protected void init(Inventory inv, T contentHolderIn) {
        player = inv.player;
        playerInventory = inv;
        contentHolder = contentHolderIn;
        initAndReadInventory(contentHolder);
        addSlots();
        broadcastChanges();
    }

    protected abstract T createOnClient(RegistryFriendlyByteBuf extraData);

    protected abstract void initAndReadInventory(T contentHolder);

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** The 27 inventory slots with the 9 hotbar slots 58 px below them. */
    protected void addPlayerSlots(int x, int y) {
        for (int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot)
            addSlot(new Slot(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
    }

    @Override
    public void removed(Player playerIn) {
        super.removed(playerIn);
        saveData(contentHolder);
    }

    @Override
    public boolean stillValid(Player player) {
        // Only checks that a holder is set. Create also lets a holder that is an
        // IInteractionChecker refuse the player.
        return contentHolder != null;
    }
}
