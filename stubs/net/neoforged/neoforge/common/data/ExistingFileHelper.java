// Stand-in for NeoForge's ExistingFileHelper: answers whether a resource exists (looks on the class path).
package net.neoforged.neoforge.common.data;

import net.minecraft.resources.ResourceLocation;

public class ExistingFileHelper {
    /** type: e.g. "textures", suffix: e.g. ".png"; checks assets/<ns>/<type>/<path><suffix>. */
    public boolean exists(ResourceLocation loc, String type, String suffix) {
        String path = "/assets/" + loc.getNamespace() + "/" + type + "/" + loc.getPath() + suffix;
        return ExistingFileHelper.class.getResource(path) != null;
    }
}
