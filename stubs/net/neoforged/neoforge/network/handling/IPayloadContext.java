// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload (the harness gives the server player).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the work "on the main thread"; in the harness that is at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
