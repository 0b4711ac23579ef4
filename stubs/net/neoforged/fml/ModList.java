// Stand-in for FML's ModList: which mod ids count as loaded (the harness decides; defaults below).
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    public static final Set<String> DEFAULT_MODS =
            Set.of("minecraft", "neoforge", "aeroworks", "create", "sable", "jei", "drivebywire", "drivebysable", "simulated");

    private static final ModList INSTANCE = new ModList();

    /**
     * Unlike FML, where the loaded ids come from the mod files found at launch, this set starts as
     * DEFAULT_MODS and holds whatever setLoaded last left.
     */
    private final Set<String> loaded = new LinkedHashSet<>(DEFAULT_MODS);

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void setLoaded(Collection<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }

    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
