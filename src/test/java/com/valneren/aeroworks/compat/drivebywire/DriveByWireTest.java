/*
 * Tests the Drive By Wire compatibility from three sides: console channels reaching that mod's
 * signal store by name, a joystick offering its fixed channel names, and the wire tool's scroll
 * cycling a console's channels. WireMixin replays two console hooks by hand. Its
 * ChannelPublishDiff is the state that push and rebuild share: a push forwards only channels whose
 * strength changed since the last push, and a rebuild clears that record so the next push starts
 * over. The scroll helper runs the client handler mixin's injector and reads its CallbackInfo to
 * see whether the console took the scroll. The tool's selection lives in
 * ClientWireNetworkHandler's static state, so that test resets it before it ends.
 */
package com.valneren.aeroworks.compat.drivebywire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.compat.ChannelPublishDiff;
import com.valneren.aeroworks.compat.MixinCalls;
import static com.valneren.aeroworks.compat.CompatWorld.POS;
import static com.valneren.aeroworks.compat.CompatWorld.desk;
import static com.valneren.aeroworks.compat.CompatWorld.mount;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.foundation.mixin.compat.drivebywire.ClientWireNetworkHandlerMixin;

import edn.stratodonut.drivebywire.client.ClientWireNetworkHandler;
import edn.stratodonut.drivebywire.compat.ControllerSignalStore;

import harness.GameHarness;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class DriveByWireTest {

    /** What ConsoleBlockEntityWireMixin adds to a console, run at two of its injection points. */
    static final class WireMixin {
        /**
         * Record of the strengths last published per channel; forEachChanged compares against it
         * and isEmpty tells rebuild whether anything was ever sent.
         */
        final ChannelPublishDiff published = new ChannelPublishDiff();
        /**
         * Reused across pushes, so a returned list is only valid until the next push call; the
         * assertions read it straight away.
         */
        final List<String> pushed = new ArrayList<>();

        /** HEAD of pushNetworkIfChanged. */
        List<String> push(ConsoleBlockEntity c) {
            // Emptied first so the result lists only this push's changes, not those of earlier
            // calls.
            pushed.clear();
            // The callback fires once per channel whose strength differs from the recorded one, so
            // an unchanged desk yields an empty list.
            published.forEachChanged(c, (channel, strength) -> {
                pushed.add(channel + "=" + strength);
                // Each change is also written to the store at the console's block position, which
                // is what getSignals reads back below.
                DriveByWireBridge.publish(c.getLevel(), c.getBlockPos(), channel, strength);
            });
            return pushed;
        }

        /** HEAD of rebuildTransmitters. */
        void rebuild(ConsoleBlockEntity c) {
            // With nothing ever published there is nothing in the store to remove, so the bridge
            // is not called.
            if (published.isEmpty()) return;
            // Forgetting what was published makes every nonzero channel count as changed on the
            // next push.
            published.clear();
            DriveByWireBridge.clear(c.getLevel(), c.getBlockPos());
        }
    }

    @Test
    void consoleChannelsReachTheSignalStoreByName() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity desk = desk(host);
        Level level = host.serverLevel;
        WireMixin wire = new WireMixin();

        // A fresh record against a resting desk: no channel differs, so nothing is pushed.
        assertEquals(List.of(), wire.push(desk)); // everything at rest: nothing new to tell
        desk.setChannelFromController(0, "x", 5);
        desk.setChannelFromController(0, "y", -3); // vertical axis: raw "-" is the wire's "+"
        desk.setChannelFromController(1, "press", 1);
        // Worked values: x at 5 goes out as "0/x+=5", the raw -3 on y becomes "0/y+=3", and a
        // press of 1 on socket 1 is published at full strength 15.
        assertEquals(List.of("0/x+=5", "0/y+=3", "1/press=15"), wire.push(desk));
        // The store holds exactly what was pushed, keyed by the same channel names.
        assertEquals(Map.of("0/x+", 5, "0/y+", 3, "1/press", 15), ControllerSignalStore.getSignals(level, POS));
        // A second push with no input changes finds no differences.
        assertEquals(List.of(), wire.push(desk));
        desk.setChannelFromController(0, "x", 0);
        // Dropping x from 5 to 0 is a change, so the zero is pushed; the other channels stay
        // quiet.
        assertEquals(List.of("0/x+=0"), wire.push(desk));

        // A rebuild (a module mounted) clears the store; the next push sends every live channel again.
        mount(desk, 3, AeroworksModuleTypes.PEDAL);
        // Mounting a pedal in socket 3 does not push by itself; the hook is replayed here as the
        // console would run it.
        wire.rebuild(desk);
        assertEquals(Map.of(), ControllerSignalStore.getSignals(level, POS));
        // x sits at 0 after the clear and is not resent; only y and press, still nonzero, reach
        // the emptied store again.
        assertEquals(List.of("0/y+=3", "1/press=15"), wire.push(desk));
    }

    @Test
    void aJoystickOffersItsFixedLegacyChannels() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        // Flag 3 on setBlock both notifies neighbours and sends the change to clients; the tick
        // then lets the block entity come up.
        host.serverLevel.setBlock(POS, AeroworksBlocks.JOYSTICK.get().defaultBlockState(), 3);
        host.tick();
        var joystick = (ConsoleBlockEntity) host.serverLevel.getBlockEntity(POS);
        joystick.setChannelFromController(0, "y", -4);
        Map<String, Integer> strengths = new java.util.LinkedHashMap<>();
        ConsoleWireChannels.forEachStrength(joystick, strengths::put);
        String key = "aeroworks.wire.channel.";
        // The y of -4 surfaces as strength 4 on forward; the other four legacy channels are
        // offered at 0.
        assertEquals(Map.of(key + "forward", 4, key + "back", 0, key + "left", 0, key + "right", 0, key + "button", 0), strengths);
        // Stepping backwards (false) from forward lands on button, the end of this joystick's
        // channel cycle.
        assertEquals(key + "button", ConsoleWireChannels.nextChannel(joystick, key + "forward", false));
        // The label drops the translation prefix and shows just the channel's word.
        assertEquals("forward", ConsoleWireChannels.label(joystick, key + "forward").getString());
    }

    /**
     * The target handler method is static, hence the null instance. The block and the scroll
     * direction are the injector's arguments, and a cancelled result means the console took over
     * the tool's cycle.
     */
    private static CallbackInfo scroll(boolean forward, net.minecraft.world.level.block.Block block) {
        return MixinCalls.run(ClientWireNetworkHandlerMixin.class, ClientWireNetworkHandler.class, null,
                "aeroworks$cycleConsoleChannels", block, forward);
    }

    @Test
    void wireToolCyclesAConsolesChannels() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        desk(host);
        var deskBlock = AeroworksConsoles.DESK.get();
        // No channel selected yet at the desk, so the first scroll starts at the top of the
        // console's list.
        ClientWireNetworkHandler.select(POS, null);

        // Forward from no selection gives the first channel, 0/x+, and the cancel keeps Drive By
        // Wire's own cycle from also running.
        assertTrue(scroll(true, deskBlock).isCancelled());
        assertEquals("0/x+", ClientWireNetworkHandler.getCurrentChannel());
        var message = host.player.messages.getLast();
        assertEquals("drivebywire.wire.channel.selected", message.getKey());
        // The label is built from the client level's copy of the console, the same side that shows
        // the chat message.
        assertEquals(ConsoleWireChannels.label(consoleOn(host), "0/x+").getString(),
                ((net.minecraft.network.chat.Component) message.getArgs()[0]).getString());
        // The trace from 0/x+ runs forward to 0/x-, back once to 0/x+, and back again past the
        // start to the last channel, 1/press.
        scroll(true, deskBlock);
        assertEquals("0/x-", ClientWireNetworkHandler.getCurrentChannel());
        scroll(false, deskBlock);
        scroll(false, deskBlock);
        assertEquals("1/press", ClientWireNetworkHandler.getCurrentChannel()); // wraps to the last

        // The selected channel's module is highlighted at the end of each client tick.
        MixinCalls.run(ClientWireNetworkHandlerMixin.class, ClientWireNetworkHandler.class, null,
                "aeroworks$outlineSelectedChannel", new ClientTickEvent.Post());
        // The outline key combines a fixed prefix with the console position packed as a long.
        assertTrue(Outliner.getInstance().getOutlines().containsKey("aeroworks_wire_channel_" + POS.asLong()));
        // Outliner is a shared instance; clearing it keeps this outline out of later checks and
        // tests.
        Outliner.getInstance().clear();

        // Other blocks, and a console block whose position holds no console, keep Drive By Wire's own cycle.
        assertFalse(scroll(true, Blocks.STONE).isCancelled());
        // Five blocks above the desk holds no console, so the handler must leave the selection "a"
        // to Drive By Wire.
        ClientWireNetworkHandler.select(POS.above(5), "a");
        assertFalse(scroll(true, deskBlock).isCancelled());
        assertEquals("a", ClientWireNetworkHandler.getCurrentChannel());
        // Clears the static selection so later tests do not start with a channel chosen.
        ClientWireNetworkHandler.select(null, null);
    }

    /**
     * Client-side copy of the console at POS, as opposed to the server's entity returned by
     * desk(host).
     */
    static ConsoleBlockEntity consoleOn(GameHarness host) {
        return (ConsoleBlockEntity) host.clientLevel.getBlockEntity(POS);
    }
}
