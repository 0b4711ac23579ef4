/*
 * Decodes a client request to switch one boolean setting on a channel of a module mounted in a
 * console, and applies it on the server. The handler finds the console, then the module in the
 * given socket, then the named channel. It then maps the flag byte to a ModuleSetting and only
 * then hands a config-updating function to the console. Any failed lookup drops the packet without
 * a reply.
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

/** Sets one boolean ({@link ModuleSetting}) on one channel node. Server-validated. */
public record C2SModuleSetChannelFlag(BlockPos pos, byte socket, String channel, byte flag, boolean value)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetChannelFlag> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_channel_flag"));

    /**
     * Fields are written and read in this order, so the record components and the codec entries
     * must stay aligned. The channel string is capped at 128 characters on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetChannelFlag> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetChannelFlag::pos,
            ByteBufCodecs.BYTE, C2SModuleSetChannelFlag::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetChannelFlag::channel,
            ByteBufCodecs.BYTE, C2SModuleSetChannelFlag::flag,
            ByteBufCodecs.BOOL, C2SModuleSetChannelFlag::value,
            C2SModuleSetChannelFlag::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetChannelFlag msg, IPayloadContext ctx) {
        // Only a server-side player gets past this line; the pattern both filters for it and binds
        // it.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        MountedModule module = console.module(msg.socket);
        if (module == null || module.channel(msg.channel) == null) return;
        ModuleSetting setting = ModuleSetting.byFlag(msg.flag);
        if (setting == null) return;                                  // unknown flag
        console.updateChannelConfig(msg.socket, msg.channel, config -> setting.apply(config, msg.value));
    }
}
