/*
 * Decodes a client request to set a node's orientation in degrees, and applies it through the
 * console on the server. After resolving the player and the console, the handler forwards socket,
 * subPath and degrees to setModuleOrientation in one call.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets a node's orientation in degrees. Server-validated. */
public record C2SModuleSetOrientation(BlockPos pos, byte socket, String subPath, int degrees)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetOrientation> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_orientation"));

    /**
     * degrees is a VAR_INT, so any int survives decoding, including negatives and values past 360.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetOrientation> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetOrientation::pos,
            ByteBufCodecs.BYTE, C2SModuleSetOrientation::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetOrientation::subPath,
            ByteBufCodecs.VAR_INT, C2SModuleSetOrientation::degrees,
            C2SModuleSetOrientation::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetOrientation msg, IPayloadContext ctx) {
        // Packets whose context has no ServerPlayer are ignored.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        // The handler does no node or range check of its own. degrees reach setModuleOrientation
        // unchanged, so any normalization happens there.
        console.setModuleOrientation(msg.socket, msg.subPath, msg.degrees);
    }
}
