/*
 * Decodes a client request to rename a node in a mounted module's tree, and applies it on the
 * server. The handler finds the console and passes the name through MountedModule.sanitizeName.
 * Finding the node from socket and subPath is left to setModuleName.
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

/** Sets the player-chosen display name of a node in the tree. Server-validated. */
public record C2SModuleSetName(BlockPos pos, byte socket, String subPath, String name)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetName> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_name"));

    /**
     * On decode, subPath is capped at 128 characters and name at 64. A longer string makes
     * decoding fail before the handler runs.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetName> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetName::pos,
            ByteBufCodecs.BYTE, C2SModuleSetName::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetName::subPath,
            ByteBufCodecs.stringUtf8(64), C2SModuleSetName::name,
            C2SModuleSetName::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetName msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        // A null console ends the handler silently. Unlike the channel packets, no module or node
        // check happens here, so setModuleName receives socket and subPath as sent.
        if (console == null) return;
        // Sanitize the client-supplied name before storing it.
        console.setModuleName(msg.socket, msg.subPath, MountedModule.sanitizeName(msg.name));
    }
}
