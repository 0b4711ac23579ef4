// Stand-in for Minecraft's ResourceProvider: opens a resource by id (namespace:path under assets/); CLASSPATH reads the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** Reads /assets/<namespace>/<path> from the class path (the mod's resources). */
    ResourceProvider CLASSPATH = id -> {
        InputStream in = ResourceProvider.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    };

    /** Opens the resource; FileNotFoundException when there is none. */
    InputStream open(ResourceLocation id) throws IOException;
}
