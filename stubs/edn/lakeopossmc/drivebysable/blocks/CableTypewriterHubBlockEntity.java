// Stand-in for Drive By Sable's CableTypewriterHubBlockEntity: a hub that knows which key channels have cables.
package edn.lakeopossmc.drivebysable.blocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CableTypewriterHubBlockEntity extends BlockEntity {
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
