// Stand-in for Minecraft's RegistryAccess: the registries a level or a network buffer reads from.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Access to the built-in registries (everything in this stand-in is built in). */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
    /**
     * Same object as BUILT_IN here; the game's EMPTY holds no registries.
     */
    RegistryAccess EMPTY = BUILT_IN;
}
