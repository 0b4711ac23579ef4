package com.valneren.aeroworks.compat.jei;

import com.valneren.aeroworks.content.controls.module.ModuleScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * Lets an item stack dragged from JEI be dropped onto the module screen's frequency cells, each
 * drop going to {@link ModuleScreen#acceptGhostFrequency}. Targets are rebuilt on each drag.
 */
public class ModuleGhostIngredientHandler implements IGhostIngredientHandler<ModuleScreen> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(ModuleScreen gui, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        // Only item stacks can become frequencies. Any other ingredient type gets no drop targets.
        if (ingredient.getType() != VanillaTypes.ITEM_STACK) return targets;
        for (ModuleScreen.FreqCell cell : gui.freqCellTargets()) {
            targets.add(new Target<I>() {
                @Override
                public Rect2i getArea() {
                    return cell.area();
                }

                @Override
                public void accept(I dropped) {
                    // The cast holds because of the ITEM_STACK type check above.
                    gui.acceptGhostFrequency(cell.column(), cell.slot(), (ItemStack) dropped);
                }
            });
        }
        return targets;
    }

    @Override
    public void onComplete() {
    }
}
