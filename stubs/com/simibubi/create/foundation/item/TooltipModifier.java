// Stand-in for Create's TooltipModifier: per-item tooltip changes; registered ones are applied to ItemTooltipEvent
// on the game bus (as Create's client listener does).
package com.simibubi.create.foundation.item;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@FunctionalInterface
public interface TooltipModifier {

    /** Item -> its modifier; the first registration hooks the tooltip event. */
    SimpleRegistry<Item, TooltipModifier> REGISTRY = new SimpleRegistry<>() {
        private boolean listening;

        @Override
        public void register(Item item, TooltipModifier modifier) {
            super.register(item, modifier);
            if (!listening) {
                listening = true;
                NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, event -> {
                    TooltipModifier m = get(event.getItemStack().getItem());
                    if (m != null) m.modify(event);
                });
            }
        }
    };

    void modify(ItemTooltipEvent context);
}
