package com.valneren.aeroworks.compat.drivebywire;

import com.valneren.aeroworks.compat.GatedMixinPlugin;

import java.util.List;
import java.util.Map;

/**
 * Gates the Drive By Wire mixins on the mod being loaded, on their target classes and on the
 * members their callbacks use.
 */
public final class DriveByWireMixinPlugin extends GatedMixinPlugin {

    /**
     * These names are kept as strings so the class can be checked without loading it.
     */
    private static final String SIGNAL_STORE = "edn.stratodonut.drivebywire.compat.ControllerSignalStore";
    private static final String CLIENT_HANDLER = "edn.stratodonut.drivebywire.client.ClientWireNetworkHandler";

    private static final Map<String, String> API_CLASS_BY_MIXIN = Map.of(
        "ConsoleBlockEntityWireMixin", SIGNAL_STORE,
        "ClientWireNetworkHandlerMixin", CLIENT_HANDLER
    );

    @Override
    protected String modId() {
        return "drivebywire";
    }

    @Override
    protected Map<String, String> apiClassByMixin() {
        return API_CLASS_BY_MIXIN;
    }

    /** Members each mixin needs on the classes above. */
    @Override
    protected List<String> requiredMembersFor(String mixinSimpleName) {
        // Every member listed here must exist for its mixin to apply. An unknown mixin name needs
        // no members.
        return switch (mixinSimpleName) {
            case "ConsoleBlockEntityWireMixin" -> List.of(
                SIGNAL_STORE + "#setSignal",
                SIGNAL_STORE + "#clear");
            case "ClientWireNetworkHandlerMixin" -> List.of(
                CLIENT_HANDLER + "#selectedSource",
                CLIENT_HANDLER + "#currentChannel",
                CLIENT_HANDLER + "#changeChannel",
                CLIENT_HANDLER + "#onClientTick");
            default -> List.of();
        };
    }
}
