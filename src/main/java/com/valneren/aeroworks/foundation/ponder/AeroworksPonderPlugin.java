/*
 * Ponder entry point for the aeroworks namespace. It hands scene registration to
 * AeroworksPonderScenes, passing both an entry-keyed view and the raw ResourceLocation helper, and
 * adds the two servo blocks to Create's kinetic appliances tag. Both methods wrap the helper with
 * DeferredHolder::getId so that Registrate entries can be passed directly.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.AeroworksBlocks;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;
import com.tterrag.registrate.util.entry.ItemProviderEntry;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

public class AeroworksPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        return "aeroworks";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // withKeyFunction maps each entry to its registry id, so scenes can be keyed by BlockEntry
        // objects.
        PonderSceneRegistrationHelper<ItemProviderEntry<?, ?>> blocks = helper.withKeyFunction(DeferredHolder::getId);
        AeroworksPonderScenes.register(blocks, helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        PonderTagRegistrationHelper<ItemProviderEntry<?, ?>> blocks = helper.withKeyFunction(DeferredHolder::getId);
        // Matches the tag given to the servo storyboards in AeroworksPonderScenes.
        blocks.addToTag(AllCreatePonderTags.KINETIC_APPLIANCES)
                .add(AeroworksBlocks.MECHANICAL_SERVO)
                .add(AeroworksBlocks.STEPPER_SERVO);
    }
}
