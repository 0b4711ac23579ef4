/*
 * Sends every client-to-server payload the mod registers through the harness's networking and
 * checks each handler's effect on a desk console, a servo and a held module, then checks the
 * refusals. sendConsoleEdits fires one of each console edit payload at socket 0's lever and its
 * "head" button. The first test uses it to see the edits land; the second uses it to see them
 * dropped for a player who holds no control or stands out of reach. The first test ends by
 * comparing the ids of every sent payload with every registered one, so a payload type that no
 * test sends makes it fail.
 */
package com.valneren.aeroworks.content.controls.module;

import static com.valneren.aeroworks.content.controls.module.ModuleMenuTest.POS;
import static com.valneren.aeroworks.content.controls.module.ModuleMenuTest.desk;
import static com.valneren.aeroworks.content.controls.module.ModuleMenuTest.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.console.C2SConsoleChannel;
import com.valneren.aeroworks.content.controls.console.C2SExitConsoleControl;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.servo.C2SServoUpdateConfig;
import com.valneren.aeroworks.content.servo.MechanicalServoBlockEntity;
import com.valneren.aeroworks.content.servo.SweepDirection;

import harness.GameHarness;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 15: each of the 16 payloads travels through its stream codec to its handler; refusals. */
class PayloadTest {

    /**
     * Socket index 0, as the byte the payloads take.
     */
    static final byte S = 0;

    static void send(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        // The first test later reads these sends back through h.sentPayloads.
        PacketDistributor.sendToServer(payload);
    }

    /** Every console edit payload for socket 0's lever (and its button head). */
    static void sendConsoleEdits() {
        send(new C2SModuleSetBind(POS, S, "lever", true, "key.keyboard.q"));
        send(new C2SModuleSetAnalogSource(POS, S, "lever", "mouse.x"));
        send(new C2SModuleSetChannelFlag(POS, S, "lever", ModuleSetting.INVERT_INPUT.flag(), true));
        // 999 is above the sensitivity range; the first test expects 400 back.
        send(new C2SModuleSetChannelNumber(POS, S, "lever", ChannelNumber.SENSITIVITY.flag(), 999));
        send(new C2SModuleSetChannelTravel(POS, S, "lever", ChannelTravel.POSITIVE.flag()));
        // A stack of seven in slot 3 of the head's press channel; the handler keeps a single item.
        send(new C2SModuleSetFrequency(POS, S, "head/press", 3, new ItemStack(Items.COPPER_INGOT, 7)));
        // Leading spaces, a section sign and a tail of 50 extra characters: the first test expects
        // the spaces and the sign gone and the name cut to 50 characters, "cTrigger" (8) plus 42
        // x's.
        send(new C2SModuleSetName(POS, S, "head", "  \u00a7cTrigger" + "x".repeat(50)));
        // The empty path addresses the module's own root node.
        send(new C2SModuleSetOrientation(POS, S, "", 270));
    }

    @Test
    void everyPayloadReachesItsHandler() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER);
        assertTrue(be.attachHead(0, "head", stack(AeroworksModuleTypes.BUTTON)));
        // A negative live value gives the positive-travel edit something to clamp, so the value
        // must read 0 afterwards.
        be.module(0).setValue("lever", -8);
        // Puts an item in the lever's own frequency slot 0, so the clear payload has something to
        // remove.
        be.updateChannelConfig(0, "lever", c -> c.withFrequencyItem(0, new ItemStack(Items.REDSTONE)));
        MountedModule lever = be.module(0);

        sendConsoleEdits();
        var cfg = lever.channelConfig("lever");
        assertEquals("key.keyboard.q", cfg.positiveKey());
        assertEquals("mouse.x", cfg.analogSource());
        assertTrue(cfg.invertInput());
        assertEquals(400, cfg.tuning().sensitivity()); // clamped by ChannelTuning
        assertEquals(ChannelTravel.POSITIVE, cfg.travel());
        assertEquals(0, lever.value("lever")); // travel clamps the live value
        ItemStack freq = lever.channelConfig("head/press").frequencyItems().get(3);
        assertEquals(Items.COPPER_INGOT, freq.getItem());
        assertEquals(1, freq.getCount());
        assertEquals("cTrigger" + "x".repeat(42), lever.nodeAt("head").customName().getString());
        assertEquals(270, lever.config().orientation());
        // The empty path clears only the root node's channels, so the head's copper ingot stays.
        send(new C2SModuleClearFrequencies(POS, S, ""));
        assertTrue(lever.channelConfig("lever").frequencyItems().stream().allMatch(ItemStack::isEmpty));
        assertFalse(lever.channelConfig("head/press").frequencyItems().get(3).isEmpty()); // only the node's own channels

        send(new C2SOpenModuleMenu(POS, S, "head"));
        assertInstanceOf(ModuleMenu.class, h.serverPlayer.containerMenu);
        h.closeMenu();

        // Control: a channel value from the controller, then leaving control.
        assertTrue(be.checkAndStartUsing(GameHarness.PLAYER_UUID));
        // -9 lies below the floor of 0 that positive travel allows.
        send(new C2SConsoleChannel(POS, S, "lever", (byte) -9));
        assertEquals(0, lever.value("lever")); // still clamped to the positive travel
        send(new C2SConsoleChannel(POS, S, "lever", (byte) 6));
        assertEquals(6, lever.value("lever"));
        send(new C2SExitConsoleControl(POS));
        assertFalse(be.hasController());

        // The servo screen's arc.
        BlockPos servoPos = new BlockPos(1, 0, 0);
        h.serverLevel.setBlockAndUpdate(servoPos, AeroworksBlocks.MECHANICAL_SERVO.get().defaultBlockState());
        // An end angle of 400 is read back as 40, one full turn less.
        send(new C2SServoUpdateConfig(servoPos, 30f, 400f, SweepDirection.CCW));
        var servo = (MechanicalServoBlockEntity) h.serverLevel.getBlockEntity(servoPos);
        assertEquals(30f, servo.getStartAngle());
        assertEquals(40f, servo.getEndAngle());
        assertEquals(SweepDirection.CCW, servo.getDirection());

        // The held module: open, config and name go back to the stack.
        ItemStack held = stack(AeroworksModuleTypes.YOKE);
        h.serverPlayer.setItemInHand(InteractionHand.OFF_HAND, held);
        // The server stack is the one the handlers edit, and the client holds a separate copy. The
        // false flag here and the true flag later pair with the off hand and the main hand.
        h.player.setItemInHand(InteractionHand.OFF_HAND, held.copy());
        send(new C2SOpenHeldModuleMenu(false, ""));
        assertInstanceOf(HeldModuleSocket.class, ((ModuleMenu) h.serverPlayer.containerMenu).contentHolder);
        ModuleConfig edited = ModuleItem.configOf(held).withChannel("pitch",
                ModuleItem.configOf(held).channel("pitch").withNegativeKey("key.keyboard.z")).withOrientation(180);
        send(new C2SModuleItemConfig(false, "", edited));
        // Only the section sign is removed and the "o" after it stays, giving "Yoke one".
        send(new C2SModuleItemName(false, "", "Yoke \u00a7one"));
        assertEquals("key.keyboard.z", ModuleItem.configOf(held).channel("pitch").negativeKey());
        assertEquals(180, ModuleItem.configOf(held).orientation());
        assertEquals("Yoke one", held.getHoverName().getString());
        // A blank name clears the custom name, so the hover name falls back to the item's default.
        send(new C2SModuleItemName(false, "", " "));
        assertEquals(stack(AeroworksModuleTypes.YOKE).getHoverName().getString(), held.getHoverName().getString());

        Set<ResourceLocation> sent = new HashSet<>();
        // Compares id sets, so sending the same payload twice does not matter.
        h.sentPayloads.forEach(p -> sent.add(p.type().id()));
        Set<ResourceLocation> registered = new HashSet<>();
        h.payloads.forEach(r -> registered.add(r.type().id()));
        assertEquals(registered, sent);
    }

    @Test
    void playersOutOfReachOrNotInControlAreRefused() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER);
        assertTrue(be.attachHead(0, "head", stack(AeroworksModuleTypes.BUTTON)));
        ModuleConfig before = be.module(0).config();

        // Someone else holds the console: edits are dropped, the menu stays shut with a busy message.
        UUID other = UUID.randomUUID();
        // A random UUID, not the harness player, holds the console.
        assertTrue(be.checkAndStartUsing(other));
        sendConsoleEdits();
        send(new C2SOpenModuleMenu(POS, S, ""));
        send(new C2SConsoleChannel(POS, S, "lever", (byte) 5));
        send(new C2SExitConsoleControl(POS));
        // assertSame shows the config object was not even replaced by an equal copy.
        assertSame(before, be.module(0).config());
        assertNull(be.module(0).nodeAt("head").customName());
        assertSame(h.serverPlayer.inventoryMenu, h.serverPlayer.containerMenu);
        assertEquals(Component.translatable("message.aeroworks.console.busy"), h.serverPlayer.messages.getLast());
        // The channel value of 5 from the non-controller was dropped.
        assertEquals(0, be.module(0).value("lever"));
        // The exit payload from a player who is not the controller did not release the other user.
        assertTrue(be.checkUser(other));
        // Releases control so that the reach case is checked on its own.
        be.disconnectUser();

        // Out of reach: the same.
        h.serverPlayer.setPos(0, 0, 8);
        sendConsoleEdits();
        send(new C2SOpenModuleMenu(POS, S, ""));
        assertSame(before, be.module(0).config());
        assertSame(h.serverPlayer.inventoryMenu, h.serverPlayer.containerMenu);

        // A hand without a module item opens nothing and changes nothing.
        h.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.REDSTONE));
        send(new C2SOpenHeldModuleMenu(true, ""));
        send(new C2SModuleItemName(true, "", "X"));
        assertSame(h.serverPlayer.inventoryMenu, h.serverPlayer.containerMenu);
        // No custom name is set, even though the name payload named a hand.
        assertFalse(h.serverPlayer.getMainHandItem().has(net.minecraft.core.component.DataComponents.CUSTOM_NAME));
    }
}
