// Stand-in for NeoForge's PacketDistributor: client-to-server sends go to a hook the harness sets.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class PacketDistributor {
    /** Set by the harness; without it a send fails loudly (there is no connection). */
    public static Consumer<CustomPacketPayload> toServerHook;

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (toServerHook == null) throw new IllegalStateException("No server connection (harness not started)");
        // Calls the hook; NeoForge sends over the connection.
        toServerHook.accept(payload);
        for (CustomPacketPayload p : payloads) toServerHook.accept(p);
    }
}
