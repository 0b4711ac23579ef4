/*
 * Supplies the inherited mixin gate with the Simulated mod id and the class each typewriter mixin
 * targets, so that both mixins depend on the mod and on those classes existing.
 */
package com.valneren.aeroworks.compat.simulated;

import com.valneren.aeroworks.compat.GatedMixinPlugin;

import java.util.Map;

/**
 * Gates the Simulated mixins on the mod being loaded and on their target classes.
 */
public final class SimulatedMixinPlugin extends GatedMixinPlugin {

    private static final String LINKED_TYPEWRITER_PACKAGE =
        "dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.";

    /**
     * Keyed by mixin simple name; each value appends a class name to the package prefix, whose
     * trailing dot makes a fully qualified name.
     */
    private static final Map<String, String> API_CLASS_BY_MIXIN = Map.of(
        "LinkedTypewriterInteractionHandlerMixin",
            LINKED_TYPEWRITER_PACKAGE + "LinkedTypewriterInteractionHandler",
        "LinkedTypewriterBlockEntityMixin",
            LINKED_TYPEWRITER_PACKAGE + "LinkedTypewriterBlockEntity"
    );

    @Override
    protected String modId() {
        return "simulated";
    }

    @Override
    protected Map<String, String> apiClassByMixin() {
        return API_CLASS_BY_MIXIN;
    }
}
