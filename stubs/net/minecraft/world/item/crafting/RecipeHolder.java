// Stand-in for Minecraft's RecipeHolder: a loaded recipe with its id (the JSON file's name).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/**
 * Equality here compares id and value; Minecraft's RecipeHolder compares only the id.
 */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
