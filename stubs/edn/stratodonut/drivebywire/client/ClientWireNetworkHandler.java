// Stand-in for Drive By Wire's ClientWireNetworkHandler: the wire tool's selected source and channel on the client.
package edn.stratodonut.drivebywire.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.jetbrains.annotations.Nullable;

public class ClientWireNetworkHandler {
    @Nullable
    private static BlockPos selectedSource;
    @Nullable
    private static String currentChannel;

    /** Picks a source (and its channel) with the wire tool; null clears the selection. */
    public static void select(@Nullable BlockPos source, @Nullable String channel) {
        selectedSource = source == null ? null : source.immutable();
        currentChannel = channel;
    }

    @Nullable
    public static String getCurrentChannel() {
        return currentChannel;
    }

    /** Drive By Wire's own cycle; blocks of its own are not stood in, so it only repeats the current channel. */
    private static void changeChannel(Block source, boolean forward) {
        Player player = Minecraft.getInstance().player;
        if (player != null && currentChannel != null) {
            player.displayClientMessage(Component.translatable("drivebywire.wire.channel.selected", currentChannel), true);
        }
    }

    /** Client tick: drops a selection whose source is gone. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Level level = Minecraft.getInstance().level;
        if (selectedSource != null && level != null && level.getBlockState(selectedSource).isAir()) select(null, null);
    }
}
