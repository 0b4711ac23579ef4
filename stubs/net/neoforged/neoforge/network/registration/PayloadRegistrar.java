// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its stream codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Records payload registrations into a caller-supplied list instead of NeoForge's network
 * registry; versioned shares that list, and a repeated payload id throws IllegalArgumentException.
 */
public class PayloadRegistrar {
    public enum Direction { TO_SERVER, TO_CLIENT, BIDIRECTIONAL }

    /** One registered payload: type, codec, handler, direction and the network version it was registered at. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            Direction direction, String version) {
    }

    private final String version;
    private final List<Registration<?>> sink;

    public PayloadRegistrar(String version, List<Registration<?>> sink) {
        this.version = version;
        this.sink = sink;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, sink);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Direction.TO_SERVER);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
        for (Registration<?> r : sink)
            if (r.type().id().equals(type.id()))
                throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
        sink.add(new Registration<>(type, codec, handler, direction, version));
        return this;
    }
}
