// Stand-in for Create's RedstoneLinkNetworkHandler: per level, groups linkables by frequency pair and gives every
// receiver the strongest strength sent by a transmitter of its pair within link range.
package com.simibubi.create.content.redstone.link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {

    /** Link range in blocks (Create's default config). */
    public static int linkRange = 256;

    /** One half of a link's frequency: an item (an empty stack for none), compared by item. */
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private static final Map<Item, Frequency> SIMPLE = new HashMap<>();

        private final ItemStack stack;
        private final Item item;

        private Frequency(ItemStack stack) {
            this.stack = stack;
            this.item = stack.isEmpty() ? Items.AIR : stack.getItem();
        }

        public static Frequency of(ItemStack stack) {
            if (stack.isEmpty()) return EMPTY;
            return SIMPLE.computeIfAbsent(stack.getItem(), i -> new Frequency(new ItemStack(i)));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && f.item == item;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(item);
        }

        @Override
        public String toString() {
            return "Frequency[" + item + "]";
        }
    }

    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> connections =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /** The networks of a level: frequency pair -> linkables on it. */
    public Map<Couple<Frequency>, Set<IRedstoneLinkable>> networksIn(LevelAccessor world) {
        // Makes a level's map on first use; Create fills it when a level loads, and otherwise logs
        // a warning and returns a map that it does not keep.
        return connections.computeIfAbsent(world, w -> new HashMap<>());
    }

    public Set<IRedstoneLinkable> getNetworkOf(LevelAccessor world, IRedstoneLinkable actor) {
        return networksIn(world).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
    }

    public void addToNetwork(LevelAccessor world, IRedstoneLinkable actor) {
        getNetworkOf(world, actor).add(actor);
        updateNetworkOf(world, actor);
    }

    public void removeFromNetwork(LevelAccessor world, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = getNetworkOf(world, actor);
        network.remove(actor);
        if (network.isEmpty()) {
            networksIn(world).remove(actor.getNetworkKey());
            return;
        }
        updateNetworkOf(world, actor);
    }

    /** Recomputes the actor's frequency pair: each receiver gets the strongest transmitter in range. */
    public void updateNetworkOf(LevelAccessor world, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = getNetworkOf(world, actor);
        network.removeIf(other -> !other.isAlive());
        List<IRedstoneLinkable> transmitters = new ArrayList<>();
        List<IRedstoneLinkable> receivers = new ArrayList<>();
        for (IRedstoneLinkable other : network) (other.isListening() ? receivers : transmitters).add(other);
        // This stub checks each receiver against each transmitter; Create measures range from the
        // updating actor and gives every linkable in range the same strength.
        for (IRedstoneLinkable receiver : receivers) {
            int power = 0;
            for (IRedstoneLinkable transmitter : transmitters)
                if (withinRange(receiver, transmitter)) power = Math.max(power, transmitter.getTransmittedStrength());
            receiver.setReceivedStrength(Math.min(15, power));
        }
    }

    public static boolean withinRange(IRedstoneLinkable from, IRedstoneLinkable to) {
        if (from == to) return true;
        BlockPos a = from.getLocation(), b = to.getLocation();
        long dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        // A distance of exactly linkRange counts as in range here; Create uses closerThan, which
        // is strict, and reads the range from its server config.
        return dx * dx + dy * dy + dz * dz <= (long) linkRange * linkRange;
    }
}
