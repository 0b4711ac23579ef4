// Stand-in for FML's LoadingModList: the mod files found at launch (mixin plugins ask it); follows ModList.
package net.neoforged.fml.loading;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import org.jetbrains.annotations.Nullable;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The mod file providing that mod id, or null when the mod is not there. */
    @Nullable
    public ModFileInfo getModFileById(String modId) {
        return ModList.get().isLoaded(modId) ? new ModFileInfo(modId) : null;
    }
}
