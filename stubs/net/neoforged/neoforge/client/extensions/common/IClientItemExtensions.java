// Stand-in for NeoForge's IClientItemExtensions: client-side extras of an item (here: its custom renderer); looked up per item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** Filled by RegisterClientExtensionsEvent. */
    Map<Item, IClientItemExtensions> REGISTERED = new HashMap<>();

    static IClientItemExtensions of(Item item) {
        return REGISTERED.getOrDefault(item, DEFAULT);
    }

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Null in this stub; NeoForge's default returns the game's built-in renderer.
        return null;
    }
}
