/*
 * Turns one module and one style material into the module restyled to another type. restyled scans
 * the grid, asks ModuleStyles for the target type, and rebuilds the stack through
 * MountedModule.restyledAs. Both matches and assemble call restyled, so the two checks agree. The
 * nested Serializer stores only the crafting book category.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksRecipeSerializers;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A module item and one style material craft the restyled module ({@link ModuleStyles#targetFor}),
 * keeping its settings, heads and name.
 */
public class TransformModuleRecipe extends CustomRecipe {

    public TransformModuleRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** The restyled module for the grid, or null when it is not exactly one module and one material that restyles it. */
    private static @Nullable ItemStack restyled(CraftingInput input) {
        ItemStack module = null;
        ItemStack material = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // Each stack is tried as the module first, then as the material. A third non-empty
            // stack, or a stack that fits neither of the remaining free roles, makes restyled
            // return null.
            if (ModuleItem.typeOf(stack) != null && module == null) module = stack;
            else if (ModuleStyles.isStyleMaterial(stack) && material == null) material = stack;
            else return null;
        }
        if (module == null || material == null) return null;
        // targetFor yields null when this material has no restyle for the module's type, which
        // rejects the grid.
        ModuleType target = ModuleStyles.targetFor(ModuleItem.typeOf(module), material);
        // A module stack that MountedModule cannot read also rejects the grid instead of producing
        // an item.
        MountedModule mounted = MountedModule.fromStack(module);
        return target == null || mounted == null ? null : mounted.restyledAs(target).toStack();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack result = restyled(input);
        // An empty rebuilt stack also fails the match, so assemble is never asked to produce
        // nothing.
        return result != null && !result.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack result = restyled(input);
        return result == null ? ItemStack.EMPTY : result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed to hold the module and the material, so a 1×1 grid never
        // fits.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return AeroworksRecipeSerializers.TRANSFORM_MODULE.get();
    }

    /** Reads the recipe's crafting book category; everything else comes from {@link ModuleStyles}. */
    public static class Serializer implements RecipeSerializer<TransformModuleRecipe> {

        /**
         * The category field is optional and defaults to MISC; xmap builds the recipe from the
         * category and reads it back through CustomRecipe::category.
         */
        private static final MapCodec<TransformModuleRecipe> CODEC = CraftingBookCategory.CODEC
                .fieldOf("category").orElse(CraftingBookCategory.MISC)
                .xmap(TransformModuleRecipe::new, CustomRecipe::category);

        /**
         * Only the category is written to the network.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, TransformModuleRecipe> STREAM_CODEC =
                StreamCodec.composite(CraftingBookCategory.STREAM_CODEC, CustomRecipe::category, TransformModuleRecipe::new);

        @Override
        public MapCodec<TransformModuleRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, TransformModuleRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
