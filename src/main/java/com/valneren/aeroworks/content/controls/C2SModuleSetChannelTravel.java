/*
 * Handles a client request to change the travel range of one axis channel on a console-mounted
 * module. handleOnServer resolves the console, the module socket and the channel in turn, and
 * returns with no effect at the first lookup that fails. On success, the channel's live value is
 * clamped into the new range, and then the stored channel config is updated.
 */
package com.valneren.aeroworks.content.controls;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets an axis channel's travel range, addressed by its {@link ChannelTravel} flag. */
public record C2SModuleSetChannelTravel(BlockPos pos, byte socket, String channel, byte travel)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetChannelTravel> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_channel_travel"));

    /**
     * Fields are written and read in this order and rebuilt through the canonical constructor. A
     * channel name over 128 characters fails to encode or decode.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetChannelTravel> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetChannelTravel::pos,
            ByteBufCodecs.BYTE, C2SModuleSetChannelTravel::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetChannelTravel::channel,
            ByteBufCodecs.BYTE, C2SModuleSetChannelTravel::travel,
            C2SModuleSetChannelTravel::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetChannelTravel msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) {
            return;
        }

        MountedModule module = console.module(msg.socket);
        ControlChannel channel = module == null ? null : module.channel(msg.channel);
        // Travel only applies to axis channels, so a missing channel or any other kind ends the
        // handler.
        if (channel == null || channel.kind() != ControlChannel.Kind.AXIS) {
            return;
        }
        // The flag is the travel's ordinal: 0, 1 and 2 map to FULL, NEGATIVE and POSITIVE. Any
        // other byte, including a negative one, yields null.
        ChannelTravel travel = ChannelTravel.byFlag(msg.travel);
        if (travel == null) {
            return;
        }

        // Clamp the live value into the new range, then persist it.
        module.setValue(msg.channel, travel.clamp(module.value(msg.channel)));
        // For example, switching to POSITIVE with a live value of -7 first sets the value to 0
        // (range 0..15), and then the config with the new travel is stored.
        console.updateChannelConfig(msg.socket, msg.channel, config -> config.withTravel(travel));
    }
}
