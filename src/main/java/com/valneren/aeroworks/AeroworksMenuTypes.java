/*
 * Registers the single module menu type, pairing ModuleMenu with ModuleScreen. The screen factory
 * sits behind a supplier, so it is only resolved when requested.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.module.ModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModuleScreen;
import com.tterrag.registrate.util.entry.MenuEntry;

@SuppressWarnings("unused")
public final class AeroworksMenuTypes {
    public static final MenuEntry<ModuleMenu> MODULE = Aeroworks.getRegistrate()
            .menu("module", ModuleMenu::new, () -> ModuleScreen::new)
            .register();

    private AeroworksMenuTypes() {
    }

    public static void register() {
    }
}
