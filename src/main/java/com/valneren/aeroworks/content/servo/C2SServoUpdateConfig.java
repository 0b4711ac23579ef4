/*
 * Carries a requested sweep range and direction for a mechanical servo from client to server and
 * applies it there. The stream codec writes the block position, the start angle, the end angle and
 * then the direction as one boolean, and reads them back in that order into a new record. On the
 * server, handleOnServer silently drops the request unless the sender is a server player, both
 * angles are finite, the range check against the position passes and the block entity there is a
 * MechanicalServoBlockEntity; only then does applyConfig run.
 */
package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server request to apply a new sweep configuration to a servo.
 */
public record C2SServoUpdateConfig(BlockPos pos, float startAngle, float endAngle,
                                   SweepDirection direction)
        implements CustomPacketPayload {

    public static final Type<C2SServoUpdateConfig> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "servo_update_config")
    );

    /**
     * The direction travels as a single boolean: CCW is written as true, any other value as false,
     * and false always decodes as CW.
     */
    private static final StreamCodec<ByteBuf, SweepDirection> DIRECTION_CODEC =
            ByteBufCodecs.BOOL.map(
                    b -> b ? SweepDirection.CCW : SweepDirection.CW,
                    d -> d == SweepDirection.CCW
            );

    /**
     * The order of these pairs is the wire order, so both sides must be built from this same
     * codec.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SServoUpdateConfig> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SServoUpdateConfig::pos,
                    ByteBufCodecs.FLOAT, C2SServoUpdateConfig::startAngle,
                    ByteBufCodecs.FLOAT, C2SServoUpdateConfig::endAngle,
                    DIRECTION_CODEC, C2SServoUpdateConfig::direction,
                    C2SServoUpdateConfig::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SServoUpdateConfig msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        // NaN or infinite angles are refused here, before they reach SweepDirection.wrap inside
        // applyConfig.
        if (!Float.isFinite(msg.startAngle) || !Float.isFinite(msg.endAngle)) return;

        Level level = player.level();
        if (!ConsoleBlockEntity.playerInRange(player, level, msg.pos)) return;

        BlockEntity be = level.getBlockEntity(msg.pos);
        // A block that has changed or been removed since the request was sent leaves no servo at
        // this position, and the request is ignored.
        if (!(be instanceof MechanicalServoBlockEntity servo)) return;

        // The servo aborts any in-flight move when the config changes.
        servo.applyConfig(msg.startAngle, msg.endAngle, msg.direction);
    }
}
