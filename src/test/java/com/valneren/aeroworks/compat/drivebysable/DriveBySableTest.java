/*
 * Exercises the Drive By Sable compat in the game harness. It covers the console block as a
 * multi-channel cable source with one sub-target per occupied socket, changed channels reaching
 * the signal store, cable-tool cycling, outlines and labels through client mixins run by
 * MixinCalls, and unbound typewriter keys reaching a cable hub beside the desk. The client
 * handler's static selection fields are set by reflection and cleared again where a test sets
 * them.
 */
package com.valneren.aeroworks.compat.drivebysable;

import static com.valneren.aeroworks.compat.CompatWorld.POS;
import static com.valneren.aeroworks.compat.CompatWorld.aim;
import static com.valneren.aeroworks.compat.CompatWorld.desk;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.compat.ChannelPublishDiff;
import com.valneren.aeroworks.compat.CompatWorld.TypewriterBlock;
import com.valneren.aeroworks.compat.MixinCalls;
import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.foundation.mixin.compat.drivebysable.ClientCableChannelLabelMixin;
import com.valneren.aeroworks.foundation.mixin.compat.drivebysable.ClientCableNetworkHandlerMixin;
import com.valneren.aeroworks.foundation.mixin.compat.drivebysable.ConsoleBlockCableEndpointMixin;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;
import dev.simulated_team.simulated.index.SimSoundEvents;

import edn.lakeopossmc.drivebysable.blocks.CableTypewriterHubBlockEntity;
import edn.lakeopossmc.drivebysable.client.ClientCableNetworkHandler;
import edn.lakeopossmc.drivebysable.compat.ControllerSignalStore;
import edn.lakeopossmc.drivebysable.items.CableItem;
import edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket;

import harness.GameHarness;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class DriveBySableTest {

    /** What ConsoleBlockCableEndpointMixin makes of the console block. */
    static final ConsoleBlockCableEndpointMixin CONSOLE = new ConsoleBlockCableEndpointMixin() {};
    /**
     * This is the translation key whose channel argument the label mixin replaces; other keys keep
     * their text, as checked below.
     */
    static final String SELECTED = "drivebysable.cable.channel.selected";

    /**
     * Writes a private static field of the client cable handler directly, putting it into a
     * selection state without its UI.
     */
    static void setHandler(String field, Object value) throws ReflectiveOperationException {
        var f = ClientCableNetworkHandler.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    @SuppressWarnings("unchecked")
    void consoleIsAMultiChannelCableSourceWithModuleTargets() throws Exception {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity desk = desk(host);
        Level server = host.serverLevel;

        // Channels are named socket/name. The joystick in socket 0 gives four axis directions, and
        // the button in socket 1 gives press. The order follows the sockets, then each module's
        // channel order.
        assertEquals(List.of("0/x+", "0/x-", "0/y+", "0/y-", "1/press"), CONSOLE.cable$getChannels(server, POS));
        assertEquals(List.of("0", "1"), CONSOLE.cable$getSubTargets(server, POS));
        assertEquals(List.of("1/press"), CONSOLE.cable$getChannels(server, POS, "1"));
        // Cycling stays within socket 0: from 0/x- the forward step gives 0/y+, and from the last
        // channel, 0/y-, it wraps to 0/x+.
        assertEquals("0/y+", CONSOLE.cable$nextChannel(server, POS, "0", "0/x-", true));
        assertEquals("0/x+", CONSOLE.cable$nextChannel(server, POS, "0", "0/y-", true));
        // A current channel from another sub-target restarts at this sub-target's first channel.
        assertEquals("0/x+", CONSOLE.cable$nextChannel(server, POS, "0", "1/press", false)); // not here: the first
        // Socket 2 is empty, so there is nothing to cycle and null is returned.
        assertNull(CONSOLE.cable$nextChannel(server, POS, "2", "0/x+", true)); // an empty socket
        assertEquals("1", CONSOLE.cable$subTargetForChannel(server, POS, "1/press"));
        assertTrue(CONSOLE.cable$isSourceSubTarget(server, POS, "1"));
        // A trailing slash is enough to reject the id.
        assertFalse(CONSOLE.cable$isSourceSubTarget(server, POS, "1/"));

        // The view ray picks the module looked at; its outline is a client matter.
        aim(host.player, desk.moduleBounds(1, 1f).getCenter().add(POS.getX(), POS.getY(), POS.getZ()));
        // The aim above adds POS because moduleBounds is block-local. Picking uses the client
        // level and the client player's view ray.
        assertEquals("1", CONSOLE.cable$pickSubTarget(host.clientLevel, POS, host.player));
        aim(host.player, desk.moduleBounds(0, 1f).getCenter().add(POS.getX(), POS.getY(), POS.getZ()));
        assertEquals("0", CONSOLE.cable$pickSubTarget(host.clientLevel, POS, host.player));
        // The server level gives no outline. The client gives one box, centred within one block of
        // the console's centre.
        assertEquals(List.of(), CONSOLE.cable$getSubTargetOutline(server, POS, "1"));
        var outline = CONSOLE.cable$getSubTargetOutline(host.clientLevel, POS, "1");
        assertEquals(1, outline.size());
        assertTrue(outline.getFirst().offset().distanceTo(Vec3.atCenterOf(POS)) < 1);

        // Changed channels go to Drive By Sable's signal store (ConsoleBlockEntityCableMixin at pushNetworkIfChanged).
        desk.setChannelFromController(1, "press", 1);
        // A fresh ChannelPublishDiff holds no previous values, so the press just set counts as
        // changed. Controller value 1 is stored as strength 15.
        new ChannelPublishDiff().forEachChanged(desk, (channel, strength) -> DriveBySableBridge.publish(server, POS, channel, strength));
        assertEquals(Map.of("1/press", 15), ControllerSignalStore.getSignals(server, POS));
        // Clearing leaves an empty map, not zero strengths.
        DriveBySableBridge.clear(server, POS);
        assertEquals(Map.of(), ControllerSignalStore.getSignals(server, POS));

        // The cable tool: a held console source cycles its module's channels, is outlined, and the others are hinted.
        setHandler("selectedSource", POS);
        // Selection state as if module 0 of the desk had been picked with 0/x+ current.
        setHandler("selectedSourceModule", "0");
        setHandler("currentChannel", "0/x+");
        // A static injector, so self is null. One step moves 0/x+ to 0/x-, and the callback is
        // cancelled so Drive By Sable's own cycling does not run.
        var cycled = MixinCalls.run(ClientCableNetworkHandlerMixin.class, ClientCableNetworkHandler.class, null,
                "aeroworks$cycleConsoleChannels", AeroworksConsoles.DESK.get(), true);
        assertTrue(cycled.isCancelled());
        assertEquals("0/x-", ClientCableNetworkHandler.getCurrentChannel());
        var outlines = ClientCableNetworkHandler.class.getDeclaredField("moduleOutlines");
        outlines.setAccessible(true);
        ((Map<BlockPos, Map<String, Integer>>) outlines.get(null)).put(POS, new HashMap<>(Map.of("0", 0xFF0000)));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new CableItem(new Item.Properties())));
        host.minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false);
        // With a cable held and the desk targeted, the selected module 0 gets its module outline
        // and a hint goes only to module 1. Outline keys include POS.asLong().
        MixinCalls.run(ClientCableNetworkHandlerMixin.class, ClientCableNetworkHandler.class, null,
                "aeroworks$drawConsoleOutlines", new ClientTickEvent.Post());
        var shown = Outliner.getInstance().getOutlines().keySet();
        assertTrue(shown.contains("aeroworks_cable_module_" + POS.asLong() + "_0"));
        assertTrue(shown.contains("aeroworks_cable_hint_" + POS.asLong() + "_1"));
        assertFalse(shown.contains("aeroworks_cable_hint_" + POS.asLong() + "_0"));
        // The Outliner, the handler's selection and hitResult are shared client state, so they are
        // reset for later tests.
        Outliner.getInstance().clear();
        ClientCableNetworkHandler.clearSelection();
        host.minecraft.hitResult = null;
    }

    /**
     * Runs one static label injector and returns its callback info; a replaced label is its return
     * value.
     */
    static CallbackInfoReturnable<?> label(String handler, Object... args) {
        return (CallbackInfoReturnable<?>) MixinCalls.run(ClientCableChannelLabelMixin.class, ClientCableNetworkHandler.class,
                null, handler, args);
    }

    @Test
    void consoleChannelsAreLabelledInTheCableUi() throws Exception {
        GameHarness host = GameHarness.start(Aeroworks.class);
        // The expected text is what ConsoleWireChannels.label gives for 1/press on this desk.
        String label = ConsoleWireChannels.label(desk(host), "1/press").getString();
        setHandler("selectedSource", POS);

        // The message's first argument is the channel label, now the console's label.
        var message = (Component) label("aeroworks$labelSourceMessage", SELECTED, "1/press").getReturnValue();
        assertEquals(label, ((Component) message.getArgs()[0]).getString());
        assertEquals(label, label("aeroworks$labelQuickSelectRow", "1/press").getReturnValue());

        // Other messages, unknown channels and rows while a sink is armed keep Drive By Sable's text.
        assertFalse(label("aeroworks$labelSourceMessage", "drivebysable.cable.linked", "1/press").isCancelled());
        // 4/pedal+ names no module on this desk, so the row keeps its original text.
        assertFalse(label("aeroworks$labelQuickSelectRow", "4/pedal+").isCancelled());
        setHandler("armedSinkPos", POS.north());
        setHandler("armedSinkModule", "2");
        // With a sink armed, even a known console channel keeps Drive By Sable's row text.
        assertFalse(label("aeroworks$labelQuickSelectRow", "1/press").isCancelled());
        ClientCableNetworkHandler.clearSelection();
    }

    /**
     * A typewriter block whose entity is the cable hub; it is built once for the test class.
     */
    static final TypewriterBlock HUB = new TypewriterBlock(CableTypewriterHubBlockEntity::new);

    @Test
    void unboundKeysGoToTheCableHubBesideTheDeck() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        desk(host);
        BlockPos at = POS.west();
        // Returns the server hub. The client copy is given the connected channel w, since keys are
        // handled on the client.
        CableTypewriterHubBlockEntity hub = HUB.place(host, at);
        ((CableTypewriterHubBlockEntity) host.clientLevel.getBlockEntity(at)).connectedChannels.add("w");
        // The player uses the desk, then a tick passes before any key is pressed.
        host.useItemOn(host.serverPlayer, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        host.tick();
        // Counted beforehand so that only the tap from this press is checked.
        int taps = SimSoundEvents.LINKED_TYPEWRITER_TAP.played.size();

        // W reaches the hub: a hub key packet is sent, the server hub's pressed channels become w,
        // one tap sound plays, and the typewriter handler's pressed keys include 1.
        host.keyPress(GLFW.GLFW_KEY_W);
        assertTrue(host.sentPayloads.getLast() instanceof CableTypewriterHubKeyPacket);
        assertEquals(Set.of("w"), hub.pressedChannels);
        assertEquals(taps + 1, SimSoundEvents.LINKED_TYPEWRITER_TAP.played.size());
        assertTrue(LinkedTypewriterInteractionHandler.getPressedKeys().contains(1));
        // Releasing the key clears both the hub's channels and the handler's pressed keys.
        host.keyRelease(GLFW.GLFW_KEY_W);
        assertEquals(Set.of(), hub.pressedChannels);
        assertFalse(LinkedTypewriterInteractionHandler.getPressedKeys().contains(1));

        // A key with no cable on its channel is not the hub's.
        int sent = host.sentPayloads.size();
        // G has no connected channel on the hub, so pressing it sends no hub packet. skip(sent)
        // looks only at payloads sent after this point.
        host.keyPress(GLFW.GLFW_KEY_G);
        host.keyRelease(GLFW.GLFW_KEY_G);
        assertTrue(host.sentPayloads.stream().skip(sent).noneMatch(p -> p instanceof CableTypewriterHubKeyPacket));
    }
}
