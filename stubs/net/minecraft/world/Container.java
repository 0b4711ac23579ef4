// Stand-in for Minecraft's Container: a fixed list of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    /**
     * Does nothing by default here; abstract in Minecraft.
     */
    default void setChanged() {}
}
