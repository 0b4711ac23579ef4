// Stand-in for Minecraft's Player: id and name, eye position and view, reach, inventory and hands, sneaking,
// creative, open menu and the chat/action-bar messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public static final double DEFAULT_BLOCK_INTERACTION_RANGE = 4.5;

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Every message shown to this player (chat and action bar), in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Whether each entry of {@link #messages} went to the action bar. */
    public final List<Boolean> messageOverlay = new ArrayList<>();
    public double blockInteractionRange = DEFAULT_BLOCK_INTERACTION_RANGE;

    public Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.name = name;
    }

    @Override public float getEyeHeight() { return isShiftKeyDown() ? 1.27f : 1.62f; }

    public double blockInteractionRange() { return blockInteractionRange + (isCreative() ? 0.5 : 0); }

    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return abilities.instabuild; }
    public void setCreative(boolean creative) { abilities.instabuild = creative; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void displayClientMessage(Component message, boolean actionBar) {
        // The game's base Player does nothing here; this stub records the message and its
        // action-bar flag.
        messages.add(message);
        messageOverlay.add(actionBar);
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + name + "]"; }
}
