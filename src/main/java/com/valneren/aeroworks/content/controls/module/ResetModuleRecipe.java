/*
 * Lets a lone module item be crafted into a blank copy of itself. loneModule scans the grid, and
 * both matches and assemble go through it, so the two always agree. The result is a new stack of
 * the same item with count 1 and default components, which drops whatever the original stack
 * carried.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksRecipeSerializers;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** A module item alone in the grid crafts the same module with its type's defaults. */
public class ResetModuleRecipe extends CustomRecipe {

    public ResetModuleRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** The only non-empty stack of the grid when it is a module item, else empty. */
    private static ItemStack loneModule(CraftingInput input) {
        ItemStack module = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // A second non-empty stack, or any stack that is not a module, rejects the grid; for
            // example, a module plus a stick yields empty, so matches is false.
            if (!module.isEmpty() || ModuleItem.typeOf(stack) == null) return ItemStack.EMPTY;
            module = stack;
        }
        return module;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return !loneModule(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack module = loneModule(input);
        return module.isEmpty() ? ItemStack.EMPTY : new ItemStack(module.getItem());
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least one slot fits, since a single stack is all the recipe needs.
        return width * height >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return AeroworksRecipeSerializers.RESET_MODULE.get();
    }
}
