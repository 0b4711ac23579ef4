// Stand-in for Minecraft's AbstractContainerMenu: a menu with an id, a type, slots and the carried stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    public void broadcastChanges() {}

    /** A slot click as the game hands it over: pick up / put down / merge / swap (button 0 all, 1 half or one),
     *  shift-click moves the stack, -999 drops the carried stack. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            // Calls quickMoveStack once; Minecraft repeats it while it keeps moving the same item.
            if (slotId >= 0 && slotId < slots.size()) quickMoveStack(player, slotId);
            return;
        }
        // Swap, clone, throw, pick-up-all and drag clicks do nothing here; Minecraft's menu
        // handles each.
        if (clickType != ClickType.PICKUP) return;
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                ItemStack dropped = button == 0 ? carried : carried.split(1);
                if (button == 0) carried = ItemStack.EMPTY;
                // The stack goes back into the inventory, dropping only what does not fit;
                // Minecraft drops it into the world.
                player.getInventory().placeItemBackInInventory(dropped);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty()) return;
            int take = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            carried = inSlot.split(take);
            slot.set(inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
        } else if (!slot.mayPlace(carried)) {
            return;
        } else if (inSlot.isEmpty()) {
            slot.set(carried.split(button == 0 ? carried.getCount() : 1));
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = inSlot.getMaxStackSize() - inSlot.getCount();
            int moved = Math.min(room, button == 0 ? carried.getCount() : 1);
            inSlot.grow(moved);
            carried.shrink(moved);
            slot.setChanged();
        } else {
            slot.set(carried);
            carried = inSlot;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Called when the player closes the menu; a carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
