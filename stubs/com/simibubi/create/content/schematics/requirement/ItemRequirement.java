// Stand-in for Create's ItemRequirement: the item stacks (and how they are used) that placing a block needs.
package com.simibubi.create.content.schematics.requirement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemRequirement {

    public enum ItemUseType {
        CONSUME, DAMAGE
    }

    public record StackRequirement(ItemStack stack, ItemUseType usage) {
    }

    protected final List<StackRequirement> requiredItems;

    public ItemRequirement(ItemUseType usage, List<ItemStack> requiredItems) {
        List<StackRequirement> list = new ArrayList<>();
        for (ItemStack stack : requiredItems) list.add(new StackRequirement(stack, usage));
        this.requiredItems = list;
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }
}
