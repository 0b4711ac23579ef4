// Stand-in for Create's WrenchItem: used on an IWrenchable block it calls onWrenched, sneaking onSneakWrenched.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {

    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Create's wrench first passes to super for a null player or one who may not build, but
        // this stub lets any user turn or pick up.
        if (!(state.getBlock() instanceof IWrenchable actor)) return super.useOn(context);
        if (player != null && player.isShiftKeyDown()) return actor.onSneakWrenched(state, context);
        return actor.onWrenched(state, context);
    }
}
