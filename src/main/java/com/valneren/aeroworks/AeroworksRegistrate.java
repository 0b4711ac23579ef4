package com.valneren.aeroworks;

import com.simibubi.create.foundation.data.CreateRegistrate;

import net.neoforged.neoforge.data.event.GatherDataEvent;

/** Mod-scoped Create Registrate. */
public final class AeroworksRegistrate extends CreateRegistrate {

    /**
     * Private so instances come only through create.
     */
    private AeroworksRegistrate(String modid) {
        super(modid);
    }

    public static AeroworksRegistrate create(String modid) {
        return new AeroworksRegistrate(modid);
    }

    /**
     * Overriding with an empty body keeps this registrate from attaching any data providers during
     * data generation.
     */
    @Override
    protected void onData(GatherDataEvent event) {
        // Intentionally empty: this registrate adds no data providers.
    }
}
