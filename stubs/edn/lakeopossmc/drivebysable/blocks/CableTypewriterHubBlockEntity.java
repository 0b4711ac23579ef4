// Stand-in for Drive By Sable's CableTypewriterHubBlockEntity: a linked typewriter that knows which key channels have cables.
package edn.lakeopossmc.drivebysable.blocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CableTypewriterHubBlockEntity extends LinkedTypewriterBlockEntity {
    /** Channels with a cable attached. */
    public final Set<String> connectedChannels = new HashSet<>();
    /** Channels whose key is held down, set by CableTypewriterHubServerHandler. */
    public final Set<String> pressedChannels = new HashSet<>();

    public CableTypewriterHubBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean hasConnectionForChannel(String channel) {
        return connectedChannels.contains(channel);
    }
}
