// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload (the harness gives the server player).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
