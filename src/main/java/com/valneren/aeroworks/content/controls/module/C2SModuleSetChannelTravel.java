/*
 * Decodes a client request to change the travel mode of an axis channel on a console-mounted
 * module, and applies it on the server. The handler resolves the console, module and channel, then
 * rejects non-axis channels and unknown travel bytes. Only after that does it update both the
 * module's live value and the stored channel config.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets an axis channel's {@link ChannelTravel}. Server-validated. */
public record C2SModuleSetChannelTravel(BlockPos pos, byte socket, String channel, byte travel)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetChannelTravel> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_channel_travel"));

    /**
     * Four fields are encoded in this order; travel is one byte that ChannelTravel.byFlag maps
     * back to a constant.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetChannelTravel> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetChannelTravel::pos,
            ByteBufCodecs.BYTE, C2SModuleSetChannelTravel::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetChannelTravel::channel,
            ByteBufCodecs.BYTE, C2SModuleSetChannelTravel::travel,
            C2SModuleSetChannelTravel::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetChannelTravel msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        MountedModule module = console.module(msg.socket);
        // module.channel is only called when a module exists, so a null module and a missing
        // channel both give a null channel.
        ControlChannel channel = module == null ? null : module.channel(msg.channel);
        if (channel == null || channel.kind() != ControlChannel.Kind.AXIS) return;  // travel is axis-only
        ChannelTravel travel = ChannelTravel.byFlag(msg.travel);
        if (travel == null) return;                                   // unknown flag

        // Clamp the live value into the new travel range before storing it.
        module.setValue(msg.channel, travel.clamp(module.value(msg.channel)));
        // The live value is clamped against the new travel before this call. By the time the
        // config switches to that travel, the module already holds a value inside its range.
        console.updateChannelConfig(msg.socket, msg.channel, config -> config.withTravel(travel));
    }
}
