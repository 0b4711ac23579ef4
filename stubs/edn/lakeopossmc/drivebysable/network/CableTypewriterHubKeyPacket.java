// Stand-in for Drive By Sable's CableTypewriterHubKeyPacket: client-to-server key edge for a cable typewriter hub.
package edn.lakeopossmc.drivebysable.network;

import edn.lakeopossmc.drivebysable.compat.CableTypewriterHubServerHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CableTypewriterHubKeyPacket(BlockPos pos, int keycode, boolean press) implements CustomPacketPayload {
    public static final Type<CableTypewriterHubKeyPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("drivebysable", "cable_typewriter_hub_key"));

    public static final StreamCodec<FriendlyByteBuf, CableTypewriterHubKeyPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CableTypewriterHubKeyPacket::pos,
            ByteBufCodecs.VAR_INT, CableTypewriterHubKeyPacket::keycode,
            ByteBufCodecs.BOOL, CableTypewriterHubKeyPacket::press,
            CableTypewriterHubKeyPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(CableTypewriterHubKeyPacket packet, IPayloadContext ctx) {
        CableTypewriterHubServerHandler.handle(ctx.player().level(), packet);
    }
}
