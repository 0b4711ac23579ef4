// Stand-in for Drive By Sable's MultiChannelCableSource: a block offering several named cable channels, per sub-target too.
package edn.lakeopossmc.drivebysable.cable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface MultiChannelCableSource {
    List<String> cable$getChannels(Level level, BlockPos pos);

    default List<String> cable$getChannels(Level level, BlockPos pos, @Nullable String subTarget) {
        return cable$getChannels(level, pos);
    }

    @Nullable
    String cable$nextChannel(Level level, BlockPos pos, String current, boolean forward);

    @Nullable
    default String cable$nextChannel(Level level, BlockPos pos, @Nullable String subTarget, String current, boolean forward) {
        return cable$nextChannel(level, pos, current, forward);
    }

    default boolean cable$hasSubTargets() {
        return false;
    }
}
