// Stand-in for NeoForge's ItemTooltipEvent: posted on the game bus with an item's tooltip lines so listeners can change them.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    /**
     * The player has no getter in this stub; NeoForge exposes it through getEntity().
     */
    @Nullable
    private final Player player;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() { return itemStack; }

    /** The mutable tooltip list; index 0 is the item's name. */
    public List<Component> getToolTip() { return toolTip; }
}
