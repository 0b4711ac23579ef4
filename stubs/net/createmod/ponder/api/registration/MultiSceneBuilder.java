// Stand-in for Ponder's MultiSceneBuilder: adds each storyboard to every one of its components in PonderIndex.
package net.createmod.ponder.api.registration;

import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public class MultiSceneBuilder {
    private final String namespace;
    private final List<ResourceLocation> components;

    public MultiSceneBuilder(String namespace, List<ResourceLocation> components) {
        this.namespace = namespace;
        this.components = List.copyOf(components);
    }

    /** {@code schematicPath} is "path" (in this namespace) or "namespace:path". */
    public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
        int colon = schematicPath.indexOf(':');
        ResourceLocation schematic = colon < 0
                ? ResourceLocation.fromNamespaceAndPath(namespace, schematicPath)
                : ResourceLocation.fromNamespaceAndPath(schematicPath.substring(0, colon), schematicPath.substring(colon + 1));
        for (ResourceLocation component : components)
            PonderIndex.addStoryBoard(new PonderIndex.StoryBoardEntry(namespace, component, schematic, storyBoard, List.of(tags)));
        return this;
    }
}
