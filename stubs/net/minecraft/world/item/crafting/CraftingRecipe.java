// Stand-in for Minecraft's CraftingRecipe: a crafting-table recipe with its recipe-book category.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
}
