/*
 * Tests a client controlling a console from end to end: from the harness's key, mouse, wheel and
 * gamepad events, through ConsoleControlClient and the channel payloads, to the strengths that
 * Create link receivers hear on the server. Each test places a desk, mounts modules configured
 * through module() and ch(), registers receivers on the frequency items, and takes control. The
 * shared setup sets a long key repeat and resets every config value, the held keys and the world
 * afterwards, because config values and held keys would otherwise carry into the next test.
 * turnPlayer stands for the mixin-wrapped MouseHandler.turnPlayer, and a few tests reach private
 * state by reflection to feed input no real device provides.
 */
package com.valneren.aeroworks.content.controls.console;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.Config;
import com.valneren.aeroworks.compat.CompatWorld;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.ModuleConfig.ChannelConfig;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.foundation.input.GamepadInput;
import com.valneren.aeroworks.foundation.input.InputSource;
import com.valneren.aeroworks.foundation.mixin.MouseHandlerMixin;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;

import harness.GameHarness;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Jobs 19–24: the client controlling a console, from the game's input events to the server's link strengths. */
class ConsoleControlClientTest {
    /**
     * One block up and one along z; the receivers report this same position.
     */
    static final BlockPos POS = new BlockPos(0, 1, 1);
    /**
     * Three frequency items: PLUS and MINUS for the two directions of an axis, BTN for buttons.
     */
    static final ItemStack PLUS = new ItemStack(Items.REDSTONE), MINUS = new ItemStack(Items.GLOWSTONE),
            BTN = new ItemStack(Items.COPPER_INGOT);
    GameHarness host;
    ConsoleBlockEntity desk;

    @BeforeEach
    void start() {
        // Each test starts a fresh game, so the desk and player state are new.
        host = GameHarness.start(Aeroworks.class);
        // A repeat period this long keeps held keys from repeating unless a test asks for it.
        config("consoleKeyRepeatDelayMs", 10000L);
        // The desk is placed with updates so its block entity exists right away on the server.
        host.serverLevel.setBlockAndUpdate(POS, AeroworksConsoles.DESK.get().defaultBlockState());
        desk = (ConsoleBlockEntity) host.serverLevel.getBlockEntity(POS);
    }

    @AfterEach
    void restore() {
        // Every config value the tests changed is set back to its default.
        for (ModConfigSpec.ConfigValue<?> value : Config.SPEC.getValues().values()) reset(value);
        // Keys a test left held would otherwise still be down when the next test starts.
        InputConstants.HELD_KEYS.clear();
        host.resetWorld();
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) {
        // The generic helper ties the default's type to the value's, so set type-checks for any
        // config entry.
        value.set(value.getDefault());
    }

    /**
     * Looks a value up by its config key; the cast is unchecked, so a wrong value type shows up
     * only when the value is read.
     */
    @SuppressWarnings("unchecked")
    static <T> void config(String key, T value) {
        ((ModConfigSpec.ConfigValue<T>) Config.SPEC.getValues().get(key)).set(value);
    }

    /** A module item of {@code type} with its channels edited: channel id, edit, channel id, edit... */
    @SuppressWarnings("unchecked")
    static ItemStack module(ModuleType type, Object... edits) {
        // The edits start from the item's default configuration for its type.
        ItemStack stack = new ItemStack(ModuleItem.byType(type));
        ModuleConfig config = ModuleItem.configOf(stack);
        // Edits come in pairs of channel id and edit; each replaces that channel with the edited
        // copy, so later edits see earlier ones.
        for (int i = 0; i < edits.length; i += 2)
            config = config.withChannel((String) edits[i],
                    ((UnaryOperator<ChannelConfig>) edits[i + 1]).apply(config.channel((String) edits[i])));
        // The edited configuration is written back onto the stack before mounting.
        ModuleItem.saveConfig(stack, config);
        return stack;
    }

    /**
     * Identity helper: it gives a lambda the UnaryOperator<ChannelConfig> target type it needs
     * inside module's Object varargs.
     */
    static UnaryOperator<ChannelConfig> ch(UnaryOperator<ChannelConfig> edit) {
        return edit;
    }

    /** The desk joins the link network (first tick), then the server player takes control with an empty hand. */
    void takeControl() {
        host.tick();
        host.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.useItemOn(host.serverPlayer, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
    }

    /** A Create link receiver on (item, none), listening to the server level. */
    Receiver listen(ItemStack item) {
        Receiver receiver = new Receiver(Couple.create(Frequency.of(item), Frequency.EMPTY));
        // Once in the network, the receiver's power is set by setReceivedStrength whenever the
        // handler updates that frequency.
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(host.serverLevel, receiver);
        return receiver;
    }

    /**
     * A receiver that only listens: it transmits 0, is always alive and listening, and stays at
     * the desk's position.
     */
    static final class Receiver implements IRedstoneLinkable {
        final Couple<Frequency> key;
        int power;

        Receiver(Couple<Frequency> key) { this.key = key; }
        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) { this.power = power; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return true; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return POS; }
    }

    /**
     * Reads the server-side module value, not what the client last showed.
     */
    int value(int socket, String channel) {
        return desk.module(socket).value(channel);
    }

    String lastMessage() {
        List<Component> messages = host.player.messages;
        // Key of the newest chat message; the list must not be empty.
        return messages.get(messages.size() - 1).getKey();
    }

    /** MouseHandler.turnPlayer as the mod's mixin leaves it: the hook at its head, then, unless it cancels, the game's own. */
    void turnPlayer() throws Exception {
        MouseHandler mouse = host.minecraft.mouseHandler;
        // An anonymous instance gives the injector a receiver for its shadow fields.
        MouseHandlerMixin hook = new MouseHandlerMixin() {};
        Field dx = MouseHandlerMixin.class.getDeclaredField("accumulatedDX"), dy = MouseHandlerMixin.class.getDeclaredField("accumulatedDY");
        dx.setAccessible(true);
        dy.setAccessible(true);
        // Copies the mouse deltas into the hook's shadow fields, as the mixin would see the real
        // handler's fields.
        dx.set(hook, mouse.accumulatedDX);
        dy.set(hook, mouse.accumulatedDY);
        Method handler = MouseHandlerMixin.class.getDeclaredMethod("aeroworks$feedConsole", double.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A cancellable callback, so the hook can stop the game's own turning.
        CallbackInfo ci = new CallbackInfo("turnPlayer", true);
        handler.invoke(hook, 1.0, ci);
        // Writes back whatever deltas the hook left, so what it consumed does not also turn the
        // player.
        mouse.accumulatedDX = dx.getDouble(hook);
        mouse.accumulatedDY = dy.getDouble(hook);
        // The game turns the player only when the hook did not cancel.
        if (!ci.isCancelled()) mouse.turnPlayer(1.0);
    }

    // ---------------------------------------------------------------- job 19

    @Test
    void controlStartsFromTheUsersUpdateAndEndsByEscLogoutOrReach() {
        desk.mount(0, module(AeroworksModuleTypes.LEVER));
        // The lever's default keys are enough to enter control.
        takeControl();
        assertTrue(ConsoleControlClient.isActive());
        assertEquals("message.aeroworks.console.entered_keys", lastMessage());

        host.keyTap(GLFW_KEY_ESCAPE);
        // Esc sends the exit payload for this desk as the newest packet.
        assertEquals(new C2SExitConsoleControl(POS), host.sentPayloads.get(host.sentPayloads.size() - 1));
        assertFalse(ConsoleControlClient.isActive());
        assertFalse(desk.hasController());
        assertEquals("message.aeroworks.console.exited", lastMessage());
        // Counting payloads shows whether the second Esc sends anything.
        int sent = host.sentPayloads.size();
        host.keyTap(GLFW_KEY_ESCAPE); // out of control, Esc is the game's
        assertEquals(sent, host.sentPayloads.size());

        takeControl();
        // Thirty blocks away is beyond reach, so the server ends control without any client input.
        host.serverPlayer.setPos(30, 0, 0); // out of reach: the server ends it and the update tells the client
        host.tick();
        assertFalse(ConsoleControlClient.isActive());

        // Back at the origin, within reach again, before retaking control.
        host.serverPlayer.setPos(0, 0, 0);
        takeControl();
        assertTrue(ConsoleControlClient.isActive());
        // Logging out ends the client's session with no Esc.
        host.logout();
        assertFalse(ConsoleControlClient.isActive());
    }

    // ---------------------------------------------------------------- job 20

    @Test
    void boundKeysStepAxesAndMouseButtonsPressButtonsOnTheLinks() {
        // Lever: S is +, W is −, five steps a notch; button: the left mouse button.
        desk.mount(0, module(AeroworksModuleTypes.LEVER, "lever", ch(c -> c.withFrequencyItem(0, PLUS)
                .withFrequencyItem(2, MINUS).withTuning(c.tuning().withStepSize(5)))));
        // The button channel sends on BTN alone.
        desk.mount(1, module(AeroworksModuleTypes.BUTTON, "press", ch(c -> c.withFrequencyItem(0, BTN))));
        Receiver plus = listen(PLUS), minus = listen(MINUS), button = listen(BTN);
        takeControl();

        host.keyPress(GLFW_KEY_S);
        host.tick();
        // One S press is one step of size five, sent as the lever's new value 5.
        assertEquals(new C2SConsoleChannel(POS, (byte) 0, "lever", (byte) 5), host.sentPayloads.get(host.sentPayloads.size() - 1));
        assertEquals(5, plus.power);
        host.keyRelease(GLFW_KEY_S);
        // Two W taps step 5 to 0 to -5, moving the signal from the PLUS link to the MINUS link.
        host.keyTap(GLFW_KEY_W);
        host.keyTap(GLFW_KEY_W);
        host.tick();
        assertEquals(-5, value(0, "lever"));
        assertEquals(0, plus.power);
        assertEquals(5, minus.power);

        host.mouseButton(GLFW_MOUSE_BUTTON_LEFT, true);
        host.tick();
        assertEquals(15, button.power);
        // The click went to the button, so the game's attack key has nothing to consume.
        assertFalse(host.minecraft.options.keyAttack.consumeClick()); // the consumed click never reached the game
        host.mouseButton(GLFW_MOUSE_BUTTON_LEFT, false);
        host.tick();
        assertEquals(0, button.power);

        // Out of control, a channel payload changes nothing on the server.
        host.keyTap(GLFW_KEY_ESCAPE);
        // The lever stays at -5, because no one controls the desk any more.
        PacketDistributor.sendToServer(new C2SConsoleChannel(POS, (byte) 0, "lever", (byte) 3));
        assertEquals(-5, value(0, "lever"));
    }

    @Test
    void heldKeysRepeatBySensitivitySpringsWaitTravelClampsLatchesToggleAndWheelsPulse() throws Exception {
        // Half travel doubles the period and sensitivity 400 quarters it: 4000 × 100 × 2 / (4 × 400) = 500 ms a step.
        config("consoleKeyRepeatDelayMs", 4000L);
        // The pedal moves only in the positive direction, with sensitivity 400 and a spring that
        // waits before returning.
        desk.mount(3, module(AeroworksModuleTypes.PEDAL, "pedal", ch(c -> c.withFrequencyItem(0, PLUS)
                .withTravel(ChannelTravel.POSITIVE).withTuning(c.tuning().withSensitivity(400).withSpringSpeed(2000)))));
        // E toggles a latched button on BTN.
        desk.mount(0, module(AeroworksModuleTypes.BUTTON, "press", ch(c -> c.withPositiveKey("key.keyboard.e")
                .withLatch(true).withFrequencyItem(0, BTN))));
        // Socket 1 is a button on the downward wheel notch, with no link item.
        desk.mount(1, module(AeroworksModuleTypes.BUTTON, "press", ch(c -> c.withPositiveKey("mouse.wheel.down"))));
        Receiver plus = listen(PLUS), latch = listen(BTN);
        takeControl();

        host.keyPress(GLFW_KEY_S);
        // 600 ms covers the press and one 500 ms repeat, but not a second.
        Thread.sleep(600);
        host.tick();
        assertEquals(2, value(3, "pedal")); // the press, then one repeat
        host.keyRelease(GLFW_KEY_S);
        host.tick();
        assertEquals(2, plus.power); // the spring waits its 300 ms
        // Sleeping 400 ms outlasts the spring's 300 ms wait.
        Thread.sleep(400);
        host.tick(2); // springs at the end of a tick reach the links in the next
        assertEquals(0, plus.power);
        int sent = host.sentPayloads.size();
        host.keyTap(GLFW_KEY_W); // below the positive travel: no step, no payload
        assertEquals(sent, host.sentPayloads.size());

        // The first tap latches the button on at 15, and the second tap releases it.
        host.keyTap(GLFW_KEY_E);
        host.tick();
        assertEquals(15, latch.power);
        host.keyTap(GLFW_KEY_E);
        host.tick();
        assertEquals(0, latch.power);

        // A wheel notch pulses a button; notches on following ticks keep it high, one tick without lowers it.
        host.scroll(-1);
        host.tick();
        host.scroll(-1);
        host.tick();
        // Two notches on back-to-back ticks keep the pulse up at 1.
        assertEquals(1, value(1, "press"));
        host.tick();
        // One tick with no notch drops it to 0.
        assertEquals(0, value(1, "press"));
    }

    /**
     * The plain typewriter block entity, with none of the mixin's hooks.
     */
    static final CompatWorld.TypewriterBlock TYPEWRITER = new CompatWorld.TypewriterBlock(LinkedTypewriterBlockEntity::new);

    @Test
    void onlyKeysNoChannelBindsGoToTheClaimedTypewriter() {
        desk.mount(0, module(AeroworksModuleTypes.LEVER)); // S and W
        LinkedTypewriterBlockEntity typewriter = TYPEWRITER.place(host, POS.east());
        typewriter.getTypewriterEntries().bind(GLFW_KEY_K);
        // S is bound on the typewriter as well as on the lever, so the test can show which one
        // gets it.
        typewriter.getTypewriterEntries().bind(GLFW_KEY_S);
        // Sends the bindings to the client copy, whose pressed keys are checked.
        typewriter.sendData();
        takeControl();
        // One more tick lets the claim reach the client.
        host.tick();
        var typed = ((LinkedTypewriterBlockEntity) host.clientLevel.getBlockEntity(POS.east())).pressedKeys;
        host.keyPress(GLFW_KEY_S);
        host.keyPress(GLFW_KEY_K);
        // S went to the lever, so only K was typed.
        assertEquals(Set.of(GLFW_KEY_K), typed);
        assertEquals(1, value(0, "lever"));
        host.keyRelease(GLFW_KEY_K);
        // Releasing K clears it from the typewriter's pressed keys.
        assertEquals(Set.of(), typed);
    }

    // ---------------------------------------------------------------- job 21

    @Test
    void mouseDrivesAnalogAxesWheelTapsAndFreeCameraFreesTheView() throws Exception {
        // Joystick: x on mouse.x; y on mouse.y with dead zone 5 and inverted. Lever on the wheel.
        desk.mount(0, module(AeroworksModuleTypes.JOYSTICK, "x", ch(c -> c.withFrequencyItem(0, PLUS)),
                "y", ch(c -> c.withInvertInput(true).withTuning(c.tuning().withDeadzone(5)))));
        // One wheel notch up or down moves the lever one step.
        desk.mount(1, module(AeroworksModuleTypes.LEVER, "lever", ch(c -> c.withPositiveKey("mouse.wheel.up")
                .withNegativeKey("mouse.wheel.down"))));
        Receiver plus = listen(PLUS);
        takeControl();
        // A mouse-bound channel makes the entry message the mouse variant.
        assertEquals("message.aeroworks.console.entered_mouse", lastMessage());
        MouseHandler mouse = host.minecraft.mouseHandler;

        host.moveMouseBy(25, 0); // 25 px × gain 2 / 10 px a step
        turnPlayer();
        host.tick();
        assertEquals(5, plus.power);
        // The hook used the movement for the channel, so the view did not turn.
        assertEquals(0f, host.player.getYRot());
        host.moveMouseBy(0, 4); // inside the dead zone
        turnPlayer();
        host.moveMouseBy(0, 10);
        turnPlayer();
        // With invertInput set, the y channel ends at -2 after the two moves.
        assertEquals(-2, value(0, "y"));

        // The game's scroll total before any notch, to show later that the console kept the
        // notches from it.
        double scrolled = mouse.accumulatedScrollY;
        host.scroll(1);
        // A whole notch gives 1; the extra half waits.
        host.scroll(0.5);
        assertEquals(1, value(1, "lever"));
        // The second half completes a notch, giving 2.
        host.scroll(0.5);
        assertEquals(2, value(1, "lever"));
        host.scroll(-0.5); // reversing drops the leftover half
        host.scroll(-0.5);
        // The leftover was dropped, so the two halves down make one step, back to 1.
        assertEquals(1, value(1, "lever"));
        assertEquals(scrolled, mouse.accumulatedScrollY); // every notch was kept from the hotbar

        host.keyPress(GLFW_KEY_LEFT_ALT); // free camera
        host.moveMouseBy(25, 0);
        // In free camera the mouse turns the view, and x stays at 5.
        turnPlayer();
        host.scroll(1);
        assertEquals(5, value(0, "x"));
        assertNotEquals(0f, host.player.getYRot());
        assertEquals(1, value(1, "lever"));
        // The one notch reached the game, raising its scroll total by exactly 1.
        assertEquals(scrolled + 1, mouse.accumulatedScrollY);
        host.keyRelease(GLFW_KEY_LEFT_ALT);
    }

    // ---------------------------------------------------------------- job 22

    @Test
    void gamepadAndRawJoystickSourcesDriveChannelsAndNoPadMovesNothing() throws Exception {
        // A raw button id for button 1 of the joystick whose id is the string shown.
        String raw = InputSource.rawButton("0300c0de", 1);
        desk.mount(2, module(AeroworksModuleTypes.BUTTON_PANEL, "button1", ch(c -> c.withPositiveKey("gamepad.btn.a")
                .withFrequencyItem(0, BTN)), "button2", ch(c -> c.withPositiveKey(raw).withFrequencyItem(0, PLUS))));
        // The pedal reads gamepad axis 1 as its analog source.
        desk.mount(3, module(AeroworksModuleTypes.PEDAL, "pedal", ch(c -> c.withAnalogActive(true)
                .withAnalogSource(InputSource.gamepadAxis(1)))));
        Receiver pad = listen(BTN), stick = listen(PLUS);
        takeControl();
        int sent = host.sentPayloads.size();
        host.tick(3); // the real GLFW polls: no gamepad, no joystick
        assertEquals(sent, host.sentPayloads.size());

        // A button edge from a pad goes where pollGamepadButtons hands it.
        Method source = ConsoleControlClient.class.getDeclaredMethod("handleSource", String.class, boolean.class);
        source.setAccessible(true);
        source.invoke(null, InputSource.gamepadButton(GLFW_GAMEPAD_BUTTON_A), true);
        host.tick();
        assertEquals(15, pad.power);
        // Releasing A and pressing the raw button in the same tick moves the signal from BTN to
        // PLUS.
        source.invoke(null, InputSource.gamepadButton(GLFW_GAMEPAD_BUTTON_A), false);
        source.invoke(null, raw, true);
        host.tick();
        assertEquals(0, pad.power);
        assertEquals(15, stick.power);

        // The session last saw that joystick holding button 1; now it is gone, so the poll releases it.
        Field previous = ConsoleControlClient.class.getDeclaredField("prevRawDigital");
        previous.setAccessible(true);
        // Records that joystick as last seen with button 1 held.
        previous.set(null, Map.of("0300c0de", new GamepadInput.RawDigital(new boolean[] {false, true}, new byte[0])));
        // No such joystick is connected, so the poll sees the held button vanish and releases it.
        host.tick(2);
        assertEquals(0, stick.power);
    }

    // ---------------------------------------------------------------- job 23

    @Test
    void controlHoldsBackMovementBoundVanillaKeysAndTheCrosshair() {
        desk.mount(0, module(AeroworksModuleTypes.LEVER)); // S and W
        desk.mount(1, module(AeroworksModuleTypes.BUTTON, "press", ch(c -> c.withPositiveKey("key.keyboard.1"))));
        var options = host.minecraft.options;
        host.keyPress(GLFW_KEY_W);
        host.tick();
        // Before control, holding W walks forward at full impulse.
        assertEquals(1f, host.player.input.forwardImpulse);
        host.keyRelease(GLFW_KEY_W);
        host.renderFrame(0);
        // Before control the crosshair layer is drawn.
        assertTrue(host.drawnGuiLayers.contains(VanillaGuiLayers.CROSSHAIR));

        takeControl();
        host.keyPress(GLFW_KEY_W);
        host.keyTap(GLFW_KEY_1);
        host.keyTap(GLFW_KEY_2);
        host.tick();
        // Under control W drives the lever, so the player gets no forward impulse.
        assertEquals(0f, host.player.input.forwardImpulse);
        assertFalse(options.keyUp.isDown());
        // Key 1 is bound by a channel, so the hotbar never sees the click.
        assertFalse(options.keyHotbarSlots[0].consumeClick());
        assertTrue(options.keyHotbarSlots[1].consumeClick()); // no channel binds 2
        host.renderFrame(0);
        // Under control the crosshair layer is left out.
        assertFalse(host.drawnGuiLayers.contains(VanillaGuiLayers.CROSSHAIR));
    }

    // ---------------------------------------------------------------- job 24

    @Test
    void hudDrawsAPadOrBarPerModuleWithEachOutputAndDimsForFreeCamera() {
        // With analog off, the x channel is driven by D and A.
        desk.mount(0, module(AeroworksModuleTypes.JOYSTICK, "x", ch(c -> c.withAnalogActive(false)))); // D, A
        // The pedal's output starts at 3.
        desk.mount(3, module(AeroworksModuleTypes.PEDAL, "pedal", ch(c -> c.withTuning(c.tuning().withOutputMin(3)))));
        // The console HUD layer is found among the registered layers by its id.
        var hud = host.guiLayers.stream().filter(l -> l.id().equals(ResourceLocation.fromNamespaceAndPath("aeroworks", "console_hud")))
                .findFirst().orElseThrow().layer();
        GuiGraphics idle = new GuiGraphics();
        hud.render(idle, host.minecraft.timer);
        // Before control the HUD draws nothing.
        assertEquals(0, idle.fills);

        takeControl();
        // One D tap makes x 1, and one S tap makes the pedal 1.
        host.keyTap(GLFW_KEY_D);
        host.keyTap(GLFW_KEY_S);
        GuiGraphics g = new GuiGraphics();
        hud.render(g, host.minecraft.timer);
        // The joystick's pad (x, y) and the pedal's bar (its 1 shown on 3..15).
        assertEquals(List.of("1, 0", "4"), g.drawnText);
        // The two widgets together take nine filled rectangles.
        assertEquals(9, g.fills);
        // The full-strength colour appears when the camera is not free.
        assertTrue(g.fillColors.contains(0xC0FFFFFF));

        host.keyPress(GLFW_KEY_LEFT_ALT);
        GuiGraphics dim = new GuiGraphics();
        hud.render(dim, host.minecraft.timer);
        // In free camera the HUD draws with the dim colour and no longer uses the full one.
        assertTrue(dim.fillColors.contains(0x56FFFFFF));
        assertFalse(dim.fillColors.contains(0xC0FFFFFF));
        // Alt is released so free camera does not carry past this test.
        host.keyRelease(GLFW_KEY_LEFT_ALT);
    }
}
