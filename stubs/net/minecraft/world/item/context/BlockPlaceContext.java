// Stand-in for Minecraft's BlockPlaceContext: where and how a block is being placed (next to the clicked face).
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        // The game sets this when the clicked block can be replaced, such as tall grass; this stub
        // sets it only for air.
        replaceClicked = level.getBlockState(hit.getBlockPos()).isAir();
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    /** The target spot can take a block (the stand-in treats only air as replaceable). */
    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).isAir(); }

    /** All six directions, nearest to the player's view first. */
    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = Direction.values().clone();
        Player player = getPlayer();
        if (player == null) return dirs;
        Vec3 view = player.getViewVector(1f);
        Arrays.sort(dirs, Comparator.comparingDouble(d -> -(d.getStepX() * view.x + d.getStepY() * view.y + d.getStepZ() * view.z)));
        return dirs;
    }

    public Direction getNearestLookingDirection() { return getNearestLookingDirections()[0]; }
}
