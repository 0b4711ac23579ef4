// Stand-in for Minecraft's LocalPlayer: the client's player, with its movement input; closing a menu tells the harness (to close the server side) and closes the screen.
package net.minecraft.client.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Set by the harness: runs when this player closes its open menu (the game sends a close packet). */
    public static Consumer<LocalPlayer> containerCloseListener;

    public Input input;

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.input = new KeyboardInput(Minecraft.getInstance().options);
    }

    @Override
    public void closeContainer() {
        if (containerCloseListener != null) containerCloseListener.accept(this);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
