/*
 * Places a joystick block as a player would and checks that it holds one fixed joystick module
 * with a fixed grip button. It also checks that a player can take control of it and that its tilt
 * goes out over Create's redstone link network. A second test checks that a save in the older flat
 * layout migrates into the module form. Both tests share the place helper, and a stub Receiver
 * joins the global link network to observe what the joystick sends.
 */
package com.valneren.aeroworks.content.joystick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.C2SConsoleChannel;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import harness.GameHarness;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 28: the joystick block, a one-socket console with its fixed joystick and grip button. */
class JoystickTest {

    static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Puts the player south of the target and lays a stone floor below POS. It then places the
     * joystick item against that stone's top face so the block lands at POS, and ticks once so the
     * placement finishes before the block entity is fetched.
     */
    static JoystickBlockEntity place(GameHarness host) {
        host.serverPlayer.setPos(0.5, 64, 2.5);
        // The stone gives the placement context a solid face to click on.
        host.serverLevel.setBlock(POS.below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(AeroworksBlocks.JOYSTICK.get());
        // The hit names the stone below with face UP, so BlockPlaceContext places on the position
        // above it, which is POS.
        var hit = new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP, POS.below(), false);
        ((BlockItem) stack.getItem()).place(new BlockPlaceContext(host.serverLevel, host.serverPlayer, InteractionHand.MAIN_HAND, stack, hit));
        host.tick();
        return (JoystickBlockEntity) host.serverLevel.getBlockEntity(POS);
    }

    /**
     * Stub listener: it transmits nothing, always listens and stays alive, and keeps the last
     * strength the network set, so the test can read what arrived on its key.
     */
    static final class Receiver implements IRedstoneLinkable {
        final Couple<Frequency> key;
        int received;

        Receiver(ItemStack a, ItemStack b) {
            // The two stacks form the frequency pair; it must match the pair tuned on the
            // joystick's channel for the network to connect them.
            key = Couple.create(Frequency.of(a), Frequency.of(b));
        }

        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) { received = power; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return true; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return POS.north().north(); }
    }

    @Test
    void placedJoystickIsAFixedConsoleThatIsControlledAndTransmits() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        JoystickBlockEntity be = place(host);
        MountedModule stick = be.module(0);
        assertEquals(AeroworksModuleTypes.JOYSTICK, stick.type());
        assertEquals(AeroworksModuleTypes.BUTTON, stick.heads().get("grip").type());
        assertFalse(stick.removable());
        assertFalse(stick.heads().get("grip").removable());
        assertTrue(be.dismount(0).isEmpty(), "the fixed joystick does not come off");
        // collectComponents builds the data the block's item would carry; an untouched joystick
        // must add no contents.
        assertFalse(be.collectComponents().has(AeroworksDataComponents.CONTROLLER_CONTENTS.get()),
                "an untouched joystick's item carries no contents");

        // Tune +x to (stone, redstone) and listen there.
        be.updateChannelConfig(0, "x", c -> c.withFrequencyItem(0, new ItemStack(Items.STONE)).withFrequencyItem(1, new ItemStack(Items.REDSTONE)));
        Receiver receiver = new Receiver(new ItemStack(Items.STONE), new ItemStack(Items.REDSTONE));
        // The link network handler is a global static, so the receiver is removed at the end of
        // the test to keep it out of later runs.
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(host.serverLevel, receiver);
        assertTrue(be.collectComponents().has(AeroworksDataComponents.CONTROLLER_CONTENTS.get()), "a changed joystick keeps its settings");

        // An empty hand takes control; the client's channel packet moves the stick and the link carries it.
        host.serverLevel.getBlockState(POS).useItemOn(ItemStack.EMPTY, host.serverLevel, host.serverPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        // The empty-hand use just above made this player the joystick's user.
        assertTrue(be.checkUser(host.serverPlayer.getUUID()));
        // The arguments are module slot 0, channel x and value 9; the tick after it lets the link
        // network push the new strength to the receiver.
        PacketDistributor.sendToServer(new C2SConsoleChannel(POS, (byte) 0, "x", (byte) 9));
        host.tick();
        assertEquals(9, be.getTiltX());
        assertTrue(receiver.received > 0, "the +x link receives the tilt");
        PacketDistributor.sendToServer(new C2SConsoleChannel(POS, (byte) 0, "x", (byte) -9));
        host.tick();
        // At -9 the signal moves to the negative pair, which this receiver is not tuned to, so it
        // reads zero.
        assertEquals(0, receiver.received, "a negative tilt goes to the other pair");
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(host.serverLevel, receiver);
    }

    @Test
    void oldFlatSaveMigratesIntoTheFixedModule() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        JoystickBlockEntity be = place(host);
        // There are ten slots, two frequency items for each direction in the order of the bindings
        // below: forward 0-1, right 2-3, back 4-5, left 6-7, button 8-9.
        ItemStackHandler frequencies = new ItemStackHandler(10);
        frequencies.setStackInSlot(2, new ItemStack(Items.STONE));      // right (+x), first item
        frequencies.setStackInSlot(7, new ItemStack(Items.GLOWSTONE));  // left (-x), second item
        frequencies.setStackInSlot(0, new ItemStack(Items.REDSTONE));   // forward (-y)
        frequencies.setStackInSlot(9, new ItemStack(Items.DRIED_KELP)); // button, second item
        CompoundTag old = new CompoundTag();
        old.put("Frequencies", frequencies.serializeNBT(host.serverLevel.registryAccess()));
        ListTag bindings = new ListTag();
        // The old binding order is forward, right, back, left, button, so i maps to -y, l to +x, k
        // to +y, j to -x and space to the grip's press channel.
        for (String key : new String[] {"key.keyboard.i", "key.keyboard.l", "key.keyboard.k", "key.keyboard.j", "key.keyboard.space"})
            bindings.add(StringTag.valueOf(key));
        old.put("Bindings", bindings);
        old.putByte("TiltX", (byte) 4);
        old.putByte("TiltY", (byte) -3);
        old.putBoolean("ShowHud", false);
        old.putBoolean("SpringBack", true);

        // A tag in the old flat layout is expected to be migrated into module 0 and its grip head
        // on load.
        be.loadWithComponents(old, host.serverLevel.registryAccess());
        MountedModule stick = be.module(0);
        ModuleConfig.ChannelConfig x = stick.channelConfig("x"), y = stick.channelConfig("y");
        assertEquals("key.keyboard.l", x.positiveKey());
        assertEquals("key.keyboard.j", x.negativeKey());
        assertEquals("key.keyboard.k", y.positiveKey());
        assertEquals("key.keyboard.i", y.negativeKey());
        // Each channel's frequency list holds the positive pair at indices 0-1 and the negative
        // pair at 2-3. So right's first item lands at 0, left's second at 3 and forward's first at
        // 2.
        assertTrue(x.frequencyItems().get(0).is(Items.STONE));
        assertTrue(x.frequencyItems().get(3).is(Items.GLOWSTONE));
        assertTrue(y.frequencyItems().get(2).is(Items.REDSTONE));
        assertEquals(4, be.getTiltX());
        assertEquals(-3, be.getTiltY());
        assertFalse(be.isShowHud());
        // UseMouseInput was left out of the old tag on purpose, to check its default.
        assertTrue(be.isUseMouseInput(), "absent UseMouseInput defaults on");
        assertTrue(be.isSpringBack());
        MountedModule grip = stick.heads().get("grip");
        assertEquals("key.keyboard.space", grip.channelConfig("press").positiveKey());
        // The button's second item becomes the second item of the press channel's positive pair.
        assertTrue(grip.channelConfig("press").frequencyItems().get(1).is(Items.DRIED_KELP));
        assertFalse(stick.removable() || grip.removable());

        // Saved again it is in the module form and loads back the same.
        CompoundTag saved = be.saveWithFullMetadata(host.serverLevel.registryAccess());
        assertFalse(saved.contains("Bindings"));
        be.loadWithComponents(saved, host.serverLevel.registryAccess());
        assertEquals("key.keyboard.l", be.module(0).channelConfig("x").positiveKey());
    }
}
