/*
 * Registers the mod's client-to-server network payloads with NeoForge when the
 * payload-registration event fires. Each registration binds a payload's type and stream codec to a
 * lambda that forwards the decoded payload and its context to that payload class's static
 * handleOnServer. All payloads go through one registrar, so they share the "aeroworks" namespace
 * and one protocol version. The payloads cover servo configuration, console channel and exit
 * actions, module settings, and opening module menus.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.console.C2SConsoleChannel;
import com.valneren.aeroworks.content.controls.console.C2SExitConsoleControl;
import com.valneren.aeroworks.content.controls.module.C2SModuleClearFrequencies;
import com.valneren.aeroworks.content.controls.module.C2SModuleItemConfig;
import com.valneren.aeroworks.content.controls.module.C2SModuleItemName;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetAnalogSource;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetBind;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelFlag;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelNumber;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetChannelTravel;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetFrequency;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetName;
import com.valneren.aeroworks.content.controls.module.C2SModuleSetOrientation;
import com.valneren.aeroworks.content.controls.module.C2SOpenHeldModuleMenu;
import com.valneren.aeroworks.content.controls.module.C2SOpenModuleMenu;
import com.valneren.aeroworks.content.servo.C2SServoUpdateConfig;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static state and methods and cannot be instantiated; its handler takes effect only
 * once the class is subscribed to the bus that posts RegisterPayloadHandlersEvent.
 */
public final class AeroworksPackets {

    private AeroworksPackets() {
    }

    /**
     * Runs once per registration event, and every playToServer call must happen inside it, because
     * the registrar is only handed out by this event.
     */
    @SubscribeEvent
    public static void onRegister(RegisterPayloadHandlersEvent event) {
        // The version string applies to every payload below. A client and server that register
        // different versions for this namespace are treated as incompatible, so it has to change
        // whenever any of these codecs changes its wire format.
        PayloadRegistrar r = event.registrar("aeroworks").versioned("1");
        // playToServer accepts these payloads only from the client during the play phase, so the
        // server-side handlers never run for packets sent in the other direction.
        r.playToServer(C2SServoUpdateConfig.TYPE, C2SServoUpdateConfig.STREAM_CODEC,
                (payload, context) -> C2SServoUpdateConfig.handleOnServer(payload, context));
        r.playToServer(C2SConsoleChannel.TYPE, C2SConsoleChannel.STREAM_CODEC,
                (payload, context) -> C2SConsoleChannel.handleOnServer(payload, context));
        r.playToServer(C2SExitConsoleControl.TYPE, C2SExitConsoleControl.STREAM_CODEC,
                (payload, context) -> C2SExitConsoleControl.handleOnServer(payload, context));
        // Module edits are split into one payload per setting. Each handler receives a single
        // changed value rather than the module's whole state.
        r.playToServer(C2SModuleSetBind.TYPE, C2SModuleSetBind.STREAM_CODEC,
                (payload, context) -> C2SModuleSetBind.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetAnalogSource.TYPE, C2SModuleSetAnalogSource.STREAM_CODEC,
                (payload, context) -> C2SModuleSetAnalogSource.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetChannelFlag.TYPE, C2SModuleSetChannelFlag.STREAM_CODEC,
                (payload, context) -> C2SModuleSetChannelFlag.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetChannelNumber.TYPE, C2SModuleSetChannelNumber.STREAM_CODEC,
                (payload, context) -> C2SModuleSetChannelNumber.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetChannelTravel.TYPE, C2SModuleSetChannelTravel.STREAM_CODEC,
                (payload, context) -> C2SModuleSetChannelTravel.handleOnServer(payload, context));
        r.playToServer(C2SModuleClearFrequencies.TYPE, C2SModuleClearFrequencies.STREAM_CODEC,
                (payload, context) -> C2SModuleClearFrequencies.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetFrequency.TYPE, C2SModuleSetFrequency.STREAM_CODEC,
                (payload, context) -> C2SModuleSetFrequency.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetName.TYPE, C2SModuleSetName.STREAM_CODEC,
                (payload, context) -> C2SModuleSetName.handleOnServer(payload, context));
        r.playToServer(C2SModuleSetOrientation.TYPE, C2SModuleSetOrientation.STREAM_CODEC,
                (payload, context) -> C2SModuleSetOrientation.handleOnServer(payload, context));
        r.playToServer(C2SModuleItemName.TYPE, C2SModuleItemName.STREAM_CODEC,
                (payload, context) -> C2SModuleItemName.handleOnServer(payload, context));
        // Two menu-opening payloads are registered: one that names a module to open and one for a
        // module held in hand. Both are requests that the server's handler acts on.
        r.playToServer(C2SOpenModuleMenu.TYPE, C2SOpenModuleMenu.STREAM_CODEC,
                (payload, context) -> C2SOpenModuleMenu.handleOnServer(payload, context));
        r.playToServer(C2SOpenHeldModuleMenu.TYPE, C2SOpenHeldModuleMenu.STREAM_CODEC,
                (payload, context) -> C2SOpenHeldModuleMenu.handleOnServer(payload, context));
        r.playToServer(C2SModuleItemConfig.TYPE, C2SModuleItemConfig.STREAM_CODEC,
                (payload, context) -> C2SModuleItemConfig.handleOnServer(payload, context));
    }
}
