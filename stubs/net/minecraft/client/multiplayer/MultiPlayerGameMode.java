// Stand-in for Minecraft's MultiPlayerGameMode: a slot click is applied to the client's open menu, then passed to a hook the harness sets (to apply it on the server menu, as the click packet would).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** Set by the harness: the same click for the server side. */
    public static SlotClickListener serverSlotClickListener;

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, clickType, player);
        if (serverSlotClickListener != null) serverSlotClickListener.click(containerId, slotId, button, clickType);
    }

    @FunctionalInterface
    public interface SlotClickListener {
        void click(int containerId, int slotId, int button, ClickType clickType);
    }
}
