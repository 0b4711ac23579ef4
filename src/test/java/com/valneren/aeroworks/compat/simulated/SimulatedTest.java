/*
 * Tests the compatibility with the Simulated linked typewriter: taking control of a desk claims a
 * typewriter beside it without Simulated's chat messages. Typewriter reproduces the block entity
 * with the mixin's injectors run at the head of its connect and disconnect messages, calling the
 * original only when the injector does not cancel. handlerTickSkipped does the same for the client
 * interaction handler's tick. The tests follow a session from claiming, through key forwarding and
 * Simulated's skipped tick, to the silent release when the player walks away, and check that a
 * typewriter already in someone else's use is left alone.
 */
package com.valneren.aeroworks.compat.simulated;

import static com.valneren.aeroworks.compat.CompatWorld.POS;
import static com.valneren.aeroworks.compat.CompatWorld.desk;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.compat.CompatWorld.TypewriterBlock;
import com.valneren.aeroworks.compat.MixinCalls;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleControlClient;
import com.valneren.aeroworks.foundation.mixin.compat.simulated.LinkedTypewriterBlockEntityMixin;
import com.valneren.aeroworks.foundation.mixin.compat.simulated.LinkedTypewriterInteractionHandlerMixin;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;
import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterInteractionHandler;

import harness.GameHarness;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SimulatedTest {

    /** The linked typewriter with LinkedTypewriterBlockEntityMixin's injectors at the head of its chat messages. */
    static final class Typewriter extends LinkedTypewriterBlockEntity {
        /**
         * An anonymous instance gives the injector methods a receiver; all Typewriter instances
         * share it.
         */
        private static final LinkedTypewriterBlockEntityMixin MIXIN = new LinkedTypewriterBlockEntityMixin() {};

        Typewriter(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override
        public void sendConnectMessage(Player player) {
            // The original message is sent only when the injector leaves the callback uncancelled,
            // as a cancellable HEAD injection would.
            if (!MixinCalls.run(LinkedTypewriterBlockEntityMixin.class, LinkedTypewriterBlockEntity.class, MIXIN,
                    "aeroworks$muteConsoleDrivenConnect", player).isCancelled()) super.sendConnectMessage(player);
        }

        @Override
        public void sendDisconnectMessage(Player player) {
            if (!MixinCalls.run(LinkedTypewriterBlockEntityMixin.class, LinkedTypewriterBlockEntity.class, MIXIN,
                    "aeroworks$muteConsoleDrivenDisconnect", player).isCancelled()) super.sendDisconnectMessage(player);
        }
    }

    /**
     * Placed typewriters are built with Typewriter::new, so they carry the muted-message hooks.
     */
    static final TypewriterBlock TYPEWRITER = new TypewriterBlock(Typewriter::new);

    /** Simulated's client tick of the interaction handler, skipped when the mixin's HEAD injector cancels it. */
    static boolean handlerTickSkipped() {
        // The handler's tick is static, so the injector runs without an instance.
        boolean skipped = MixinCalls.run(LinkedTypewriterInteractionHandlerMixin.class,
                LinkedTypewriterInteractionHandler.class, null, "aeroworks$skipTickWhileConsoleDriven").isCancelled();
        // The real tick runs only when the injector let it through, matching the game's order of
        // hook first, body second.
        if (!skipped) LinkedTypewriterInteractionHandler.tick();
        return skipped;
    }

    static long messages(Player player, String key) {
        // Counts chat lines whose translation key matches exactly, so repeats of a message show as
        // a higher count.
        return player.messages.stream().map(Component::getKey).filter(key::equals).count();
    }

    /** The player takes control of the desk with an empty hand. */
    static void takeControl(GameHarness host) {
        // Right-clicking the desk centre from above with whatever the player holds; the tests rely
        // on the hand being empty.
        host.useItemOn(host.serverPlayer, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        // One tick lets the control session and the claimed typewriter reach the client.
        host.tick();
    }

    @Test
    void takingControlClaimsTheTypewriterBesideTheDeck() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity desk = desk(host);
        // One block east of the desk, where the desk looks for a typewriter to claim.
        BlockPos at = POS.east();
        LinkedTypewriterBlockEntity typewriter = TYPEWRITER.place(host, at);
        // A binding for K gives the typewriter a key to record, and sendData copies that binding
        // to the client's copy.
        typewriter.getTypewriterEntries().bind(GLFW.GLFW_KEY_K);
        typewriter.sendData();

        takeControl(host);
        assertEquals(host.serverPlayer.getUUID(), typewriter.getUser());
        assertEquals(at, desk.typewriterPos());
        // Claiming through the desk produced no connect message, because the injector cancelled
        // it.
        assertEquals(0, messages(host.serverPlayer, "simulated.linked_typewriter.connected"));

        // The client session associates the typewriter, its keys reach it, and Simulated's own tick stays out.
        var clientTypewriter = (LinkedTypewriterBlockEntity) host.clientLevel.getBlockEntity(at);
        // The client's handler holds the client-level entity, not the server's.
        assertSame(clientTypewriter, LinkedTypewriterInteractionHandler.getAssociated());
        host.keyPress(GLFW.GLFW_KEY_K);
        assertTrue(clientTypewriter.pressedKeys.contains(GLFW.GLFW_KEY_K));
        // The injector cancels Simulated's own tick while the console drives the typewriter.
        assertTrue(handlerTickSkipped());
        host.keyRelease(GLFW.GLFW_KEY_K);
        assertFalse(clientTypewriter.pressedKeys.contains(GLFW.GLFW_KEY_K));

        // Walking away ends the session: the typewriter is free again, silently, and the client lets it go.
        host.serverPlayer.setPos(40, 64, 40);
        // Two ticks: one for the server to notice the distance and end control, one for the client
        // to hear of it.
        host.tick(2);
        assertNull(typewriter.getUser());
        assertEquals(0, messages(host.serverPlayer, "simulated.linked_typewriter.disconnected"));
        assertFalse(ConsoleControlClient.isActive());
        assertNull(LinkedTypewriterInteractionHandler.getAssociated());
        // With the session over, Simulated's tick runs again.
        assertFalse(handlerTickSkipped());

        // A player's own use still gets Simulated's messages.
        typewriter.checkAndStartUsing(host.serverPlayer.getUUID());
        // Exactly one connect message, since the earlier console-driven connect never sent one.
        assertEquals(1, messages(host.serverPlayer, "simulated.linked_typewriter.connected"));
    }

    @Test
    void aTypewriterSomeoneElseUsesStaysTheirs() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity desk = desk(host);
        // Below the desk is also beside it; this time the typewriter is already taken.
        LinkedTypewriterBlockEntity typewriter = TYPEWRITER.place(host, POS.below());
        UUID other = UUID.randomUUID();
        // A random player id takes the typewriter first.
        typewriter.checkAndStartUsing(other);

        takeControl(host);
        assertTrue(desk.hasController());
        // The desk is under control but has claimed no typewriter.
        assertNull(desk.typewriterPos());
        assertEquals(other, typewriter.getUser());
        host.keyPress(GLFW.GLFW_KEY_K);
        // Keys pressed under control find no associated typewriter, since the other player's
        // session was kept.
        assertNull(LinkedTypewriterInteractionHandler.getAssociated());
        host.keyRelease(GLFW.GLFW_KEY_K);
    }
}
