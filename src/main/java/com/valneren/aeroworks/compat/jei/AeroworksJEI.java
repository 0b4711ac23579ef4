package com.valneren.aeroworks.compat.jei;

import com.valneren.aeroworks.content.controls.module.ModuleScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.resources.ResourceLocation;

/**
 * Hooks us into JEI so a stack dragged from JEI can be dropped onto the module screen's
 * frequency slots (via {@link ModuleGhostIngredientHandler}).
 */
@JeiPlugin
public class AeroworksJEI implements IModPlugin {
    /**
     * The plugin UID must stay stable, since JEI identifies the plugin by it.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("aeroworks", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGhostIngredientHandler(ModuleScreen.class, new ModuleGhostIngredientHandler());
    }
}
