// Stand-in for NeoForge's IPayloadHandler: the handler of one payload type, called with the payload and its context.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
