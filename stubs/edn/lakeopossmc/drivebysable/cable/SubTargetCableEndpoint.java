// Stand-in for Drive By Sable's SubTargetCableEndpoint: a block whose named parts are cable sources or sinks of their own.
package edn.lakeopossmc.drivebysable.cable;

import java.util.List;

import edn.lakeopossmc.drivebysable.util.CableOutlineBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface SubTargetCableEndpoint {
    @Nullable
    String cable$pickSubTarget(Level level, BlockPos pos, Player player);

    List<String> cable$getSubTargets(Level level, BlockPos pos);

    @Nullable
    String cable$subTargetForChannel(Level level, BlockPos pos, String channel);

    boolean cable$isSourceSubTarget(Level level, BlockPos pos, String subTarget);

    boolean cable$isSinkSubTarget(Level level, BlockPos pos, String subTarget);

    List<CableOutlineBox> cable$getSubTargetOutline(Level level, BlockPos pos, String subTarget);
}
