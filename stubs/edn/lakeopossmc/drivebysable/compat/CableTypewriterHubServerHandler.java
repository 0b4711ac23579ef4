// Stand-in for Drive By Sable's CableTypewriterHubServerHandler: maps keys to hub channels and applies key packets on the server.
package edn.lakeopossmc.drivebysable.compat;

import java.util.HashMap;
import java.util.Map;

import edn.lakeopossmc.drivebysable.blocks.CableTypewriterHubBlockEntity;
import edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket;
import net.minecraft.world.level.Level;
import org.lwjgl.glfw.GLFW;

public final class CableTypewriterHubServerHandler {
    /** GLFW key code to the hub channel it drives: letters and digits by their name, plus the arrows and space. */
    public static final Map<Integer, String> KEY_TO_CHANNEL = new HashMap<>();

    static {
        for (int key = GLFW.GLFW_KEY_A; key <= GLFW.GLFW_KEY_Z; key++) KEY_TO_CHANNEL.put(key, String.valueOf((char) ('a' + key - GLFW.GLFW_KEY_A)));
        for (int key = GLFW.GLFW_KEY_0; key <= GLFW.GLFW_KEY_9; key++) KEY_TO_CHANNEL.put(key, String.valueOf((char) ('0' + key - GLFW.GLFW_KEY_0)));
        KEY_TO_CHANNEL.put(GLFW.GLFW_KEY_UP, "up");
        KEY_TO_CHANNEL.put(GLFW.GLFW_KEY_DOWN, "down");
        KEY_TO_CHANNEL.put(GLFW.GLFW_KEY_LEFT, "left");
        KEY_TO_CHANNEL.put(GLFW.GLFW_KEY_RIGHT, "right");
        KEY_TO_CHANNEL.put(GLFW.GLFW_KEY_SPACE, "space");
    }

    private CableTypewriterHubServerHandler() {
    }

    /** Presses or releases the packet's channel on the hub it names. */
    public static void handle(Level level, CableTypewriterHubKeyPacket packet) {
        String channel = KEY_TO_CHANNEL.get(packet.keycode());
        if (channel == null || !(level.getBlockEntity(packet.pos()) instanceof CableTypewriterHubBlockEntity hub)) return;
        if (packet.press()) {
            hub.pressedChannels.add(channel);
        } else {
            hub.pressedChannels.remove(channel);
        }
    }
}
