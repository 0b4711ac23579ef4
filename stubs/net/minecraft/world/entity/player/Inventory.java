// Stand-in for Minecraft's Inventory: a player's 36 main slots, armour and off hand, with vanilla adding rules.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    /**
     * A slot past 40 throws IndexOutOfBoundsException here; Minecraft's inventory returns the
     * empty stack.
     */
    @Override public ItemStack getItem(int slot) {
        if (slot < items.size()) return items.get(slot);
        slot -= items.size();
        if (slot < armor.size()) return armor.get(slot);
        return offhand.get(slot - armor.size());
    }

    /**
     * A slot past 40 throws here; Minecraft's inventory ignores such a slot.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) { items.set(slot, stack); return; }
        slot -= items.size();
        if (slot < armor.size()) { armor.set(slot, stack); return; }
        offhand.set(slot - armor.size(), stack);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Moves as much of the stack as fits into the main slots (merging first); true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Merges only into main slots in index order; Minecraft first tries the selected hotbar
        // slot and the off hand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return true;
    }

    /** Adds the stack, dropping what does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && player.level() != null && !player.level().isClientSide) {
            ItemEntity drop = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
            drop.setPickUpDelay(0);
            player.level().addFreshEntity(drop);
        }
    }
}
