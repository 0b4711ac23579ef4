/*
 * Registers the recipe serializers for the reset-module and transform-module crafting recipes
 * under the "aeroworks" namespace. The holders are created when the class loads but resolve only
 * after register(IEventBus) has attached the deferred register to the mod event bus.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.module.ResetModuleRecipe;
import com.valneren.aeroworks.content.controls.module.TransformModuleRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom recipe serializers owned by the Aeroworks namespace.
 */
public final class AeroworksRecipeSerializers {

    /**
     * Every serializer holder below is added to this one deferred register. None of them is bound
     * to the game registry until the register is attached to the bus.
     */
    private static final DeferredRegister<RecipeSerializer<?>> REGISTER =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "aeroworks");

    /** Reset Module recipe. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ResetModuleRecipe>> RESET_MODULE =
            REGISTER.register("reset_module", () -> new SimpleCraftingRecipeSerializer<>(ResetModuleRecipe::new));

    /** Transform Module recipe. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TransformModuleRecipe>> TRANSFORM_MODULE =
            REGISTER.register("transform_module", TransformModuleRecipe.Serializer::new);

    /**
     * The class only exposes static holders, so it is never instantiated.
     */
    private AeroworksRecipeSerializers() {}

    /**
     * Call this once during mod construction. Before the register is attached, resolving
     * RESET_MODULE or TRANSFORM_MODULE has no registry entry to return.
     */
    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
