// Stand-in for NeoForge's IPayloadHandler: what a registered payload runs on arrival.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
