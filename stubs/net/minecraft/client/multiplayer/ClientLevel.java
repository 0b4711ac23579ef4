// Stand-in for Minecraft's ClientLevel: the client copy of the world (a Level with isClientSide true).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
