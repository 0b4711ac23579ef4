// Stand-in for Drive By Sable's CableItem: the cable the player connects sources and sinks with.
package edn.lakeopossmc.drivebysable.items;

import net.minecraft.world.item.Item;

public class CableItem extends Item {
    public CableItem(Item.Properties properties) {
        super(properties);
    }
}
