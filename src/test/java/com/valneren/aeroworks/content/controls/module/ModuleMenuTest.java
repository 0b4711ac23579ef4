package com.valneren.aeroworks.content.controls.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleScreen;
import com.valneren.aeroworks.content.controls.socket.ConsoleSocket;
import com.valneren.aeroworks.foundation.gui.AeroworksGuiTextures;
import com.valneren.aeroworks.foundation.gui.AeroworksIcons;

import harness.GameHarness;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 11–14: module items, the module menu, the channel settings and the console overview, driven by input. */
class ModuleMenuTest {

    static final BlockPos POS = new BlockPos(0, 0, 1);

    /** A desk in reach of the player with the given modules mounted in sockets 0, 1, ... (null skips one). */
    static ConsoleBlockEntity desk(GameHarness h, BlockPos pos, ModuleType... types) {
        h.serverLevel.setBlockAndUpdate(pos, AeroworksConsoles.DESK.get().defaultBlockState());
        ConsoleBlockEntity be = (ConsoleBlockEntity) h.serverLevel.getBlockEntity(pos);
        for (int i = 0; i < types.length; i++)
            if (types[i] != null) assertTrue(be.mount(i, stack(types[i])));
        return be;
    }

    static ItemStack stack(ModuleType type) {
        return new ItemStack(ModuleItem.byType(type));
    }

    static ModuleScreen openModule(GameHarness h, int socket, String subPath) {
        // The server opens the menu in answer; the frame lets the client screen appear before it
        // is checked.
        PacketDistributor.sendToServer(new C2SOpenModuleMenu(POS, (byte) socket, subPath));
        h.renderFrame(0);
        return assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
    }

    /** Clicks at a point of the module panel (x, y from its top-left corner). */
    static void clickPanel(GameHarness h, int x, int y, int button) {
        var s = h.minecraft.screen;
        // The panel is centred: on a 480-high screen its top is (480 - 247) / 2 = 116.
        h.clickAt((s.width - ModuleMenu.WINDOW_WIDTH) / 2 + x, (s.height - 247) / 2 + y, button);
        h.renderFrame(0);
    }

    // Panel points of the first row (an axis pair): bind boxes, mode toggle, gear, frequency cells, bottom buttons.
    static final int BIND_X = 75, BIND_NEG_Y = 25, BIND_POS_Y = 47, ANALOG_Y = 36, MODE_X = 148, GEAR_X = 224,
            FREQ_X = 178, ROTATE_X = 14, TRASH_X = 203, CONFIRM_X = 231, BUTTONS_Y = 134;

    /**
     * Read fresh on each call, so asserts see the mounted module's current settings.
     */
    static ModuleConfig.ChannelConfig lever(ConsoleBlockEntity be) {
        return be.module(0).channelConfig("lever");
    }

    @Test
    void sneakUsingAHeldModuleConfiguresTheStack() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        // Every item whose id ends in "_module" must be a ModuleItem or the cast fails; their
        // distinct types must cover all module types.
        List<ModuleItem> items = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getPath().endsWith("_module")).map(id -> (ModuleItem) BuiltInRegistries.ITEM.get(id)).toList();
        assertEquals(ModuleTypes.all().size(), items.stream().map(ModuleItem::getType).distinct().count());

        ItemStack held = stack(AeroworksModuleTypes.LEVER);
        h.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The client gets its own copy; the server's stack is the one the checks below read.
        h.player.setItemInHand(InteractionHand.MAIN_HAND, held.copy());
        // A plain use passes; a sneaking one opens the menu on the held stack.
        assertEquals(InteractionResult.PASS, h.useItem(InteractionHand.MAIN_HAND).getResult());
        assertNull(h.minecraft.screen);
        h.serverPlayer.setShiftKeyDown(true);
        h.player.setShiftKeyDown(true);
        h.useItem(InteractionHand.MAIN_HAND);
        h.renderFrame(0);
        ModuleScreen screen = assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
        assertInstanceOf(HeldModuleSocket.class, screen.getMenu().contentHolder);

        clickPanel(h, BIND_X, BIND_POS_Y, 0);
        h.keyTap(GLFW.GLFW_KEY_K);
        clickPanel(h, 40, 5, 0);
        h.typeText("Throttle");
        h.keyTap(GLFW.GLFW_KEY_ENTER);
        assertEquals("key.keyboard.k", ModuleItem.configOf(held).channel("lever").positiveKey());
        assertEquals("Throttle", held.getHoverName().getString());
        // The gear and Done come back to the held module's menu.
        clickPanel(h, GEAR_X, ANALOG_Y, 0);
        h.keyTap(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(HeldModuleSocket.class, assertInstanceOf(ModuleScreen.class, h.minecraft.screen).getMenu().contentHolder);
    }

    /** Width and height of a PNG on the class path, from its header. */
    static int[] pngSize(String path) throws Exception {
        try (var in = ModuleMenuTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            // A PNG opens with an 8-byte signature, then the IHDR chunk's length and type, so
            // width and height are the big-endian ints at 16 and 20, which matches ByteBuffer's
            // default order.
            var header = java.nio.ByteBuffer.wrap(in.readNBytes(24));
            return new int[] {header.getInt(16), header.getInt(20)};
        }
    }

    @Test
    void screenArtAndItemModelsShip() throws Exception {
        for (AeroworksGuiTextures t : AeroworksGuiTextures.values()) {
            int[] size = pngSize("assets/aeroworks/" + t.location.getPath());
            // Each region must fit inside its image, and the declared texture width must equal the
            // file's.
            assertTrue(t.startX + t.width <= size[0] && t.startY + t.height <= size[1] && size[0] == t.texWidth, t.name());
        }
        assertEquals(256, pngSize("assets/aeroworks/" + AeroworksIcons.ATLAS.getPath())[0]);
        for (String icon : List.of("mouse", "keyboard"))
            assertEquals(16, pngSize("assets/aeroworks/textures/gui/icons/" + icon + ".png")[0]);
        for (ModuleType type : ModuleTypes.all().values()) {
            String id = BuiltInRegistries.ITEM.getKey(ModuleItem.byType(type)).getPath();
            assertNotNull(getClass().getClassLoader().getResource("assets/aeroworks/models/item/" + id + ".json"), id);
        }
        // Only checks that the shared module texture exists; its size is not compared.
        pngSize("assets/aeroworks/textures/item/module.png");
    }

    @Test
    void moduleMenuControlsChangeTheMountedModule() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER);
        ModuleScreen screen = openModule(h, 0, "");
        assertInstanceOf(ConsoleSocket.class, screen.getMenu().contentHolder);

        // Bind: the free-camera key is refused and capture goes on; the next key binds; right-click unbinds.
        clickPanel(h, BIND_X, BIND_NEG_Y, 0);
        // Left Alt is refused, so the default W stays bound.
        h.keyTap(GLFW.GLFW_KEY_LEFT_ALT);
        assertEquals("key.keyboard.w", lever(be).negativeKey());
        h.keyTap(GLFW.GLFW_KEY_J);
        assertEquals("key.keyboard.j", lever(be).negativeKey());
        clickPanel(h, BIND_X, BIND_POS_Y, 0);
        // A right-click while capturing binds the right mouse button itself.
        clickPanel(h, BIND_X, BIND_POS_Y, 1);
        assertEquals("key.mouse.right", lever(be).positiveKey());
        // A right-click with no capture going on unbinds the box.
        clickPanel(h, BIND_X, BIND_POS_Y, 1);
        assertEquals("", lever(be).positiveKey());
        clickPanel(h, BIND_X, BIND_POS_Y, 0);
        // One wheel notch up while capturing binds that wheel direction.
        h.scroll(1);
        assertEquals("mouse.wheel.up", lever(be).positiveKey());

        // Mode toggle, then analog capture: Esc cancels, mouse travel past the threshold picks the axis.
        clickPanel(h, MODE_X, ANALOG_Y, 0);
        assertTrue(lever(be).analogActive());
        clickPanel(h, BIND_X, ANALOG_Y, 0);
        h.keyTap(GLFW.GLFW_KEY_ESCAPE);
        // After Esc even a 200-pixel move binds no axis, and the screen stays open.
        h.moveMouseBy(0, 200);
        assertEquals("", lever(be).analogSource());
        assertSame(screen, h.minecraft.screen);
        clickPanel(h, BIND_X, ANALOG_Y, 0);
        // 6 × 20 = 120 pixels down in small steps picks the vertical axis.
        for (int i = 0; i < 6; i++) h.moveMouseBy(0, 20);
        assertEquals("mouse.y", lever(be).analogSource());

        // Frequency cells take the carried item; the trash clears them.
        h.player.getInventory().items.set(0, new ItemStack(Items.REDSTONE, 5));
        // Picks the stack up as the carried item: the hotbar row sits 58 below the inventory at y
        // 171, and +8 hits the middle of the 16-pixel slot.
        clickPanel(h, 45 + 8, 171 + 58 + 8, 0);
        clickPanel(h, FREQ_X, BIND_POS_Y, 0);
        assertEquals(Items.REDSTONE, lever(be).frequencyItems().get(ModuleConfig.ChannelConfig.POSITIVE_SLOT_1).getItem());
        // The cell takes a single item from the carried stack.
        assertEquals(1, lever(be).frequencyItems().get(ModuleConfig.ChannelConfig.POSITIVE_SLOT_1).getCount());
        clickPanel(h, TRASH_X, BUTTONS_Y, 0);
        assertTrue(lever(be).frequencyItems().stream().allMatch(ItemStack::isEmpty));

        // Rename in the title bar (sanitised on the server), orientation, then the gear opens the settings.
        clickPanel(h, 40, 5, 0);
        h.typeText("  Main \u00a7lever ");
        h.keyTap(GLFW.GLFW_KEY_ENTER);
        assertEquals("Main lever", be.module(0).customName().getString());
        clickPanel(h, ROTATE_X, BUTTONS_Y, 0);
        // One press turns the orientation by 90.
        assertEquals(90, be.module(0).config().orientation());
        clickPanel(h, GEAR_X, ANALOG_Y, 0);
        assertInstanceOf(ModuleConfigScreen.class, h.minecraft.screen);
    }

    @Test
    void renameEscDiscardsAndRightClickResets() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER);
        be.setModuleName(0, "", Component.literal("Old"));
        openModule(h, 0, "");
        clickPanel(h, 40, 5, 0);
        h.typeText("New");
        // Esc while editing drops the typed text and leaves the menu open.
        h.keyTap(GLFW.GLFW_KEY_ESCAPE);
        assertEquals("Old", be.module(0).customName().getString());
        assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
        // A right-click on the title clears the custom name to null.
        clickPanel(h, 40, 5, 1);
        assertNull(be.module(0).customName());
        // Esc with no edit going on closes the menu (a lone module: no overview to go back to).
        h.keyTap(GLFW.GLFW_KEY_ESCAPE);
        assertNull(h.minecraft.screen);
        // Closing also closes the server menu, back to the player's inventory.
        assertSame(h.serverPlayer.inventoryMenu, h.serverPlayer.containerMenu);
    }

    @Test
    void channelSettingsScreenTunesTheChannel() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER);
        openModule(h, 0, "");
        clickPanel(h, GEAR_X, ANALOG_Y, 0);
        var s = h.minecraft.screen;
        // The settings screen is 190 by 153 and centred; value rows start 15 down and are 31
        // apart, with the field 12 below a row's top, and the bar's buttons are 22 apart.
        int left = (s.width - 190) / 2, top = (s.height - 153) / 2, field = left + 134 + 4 + 10, bar = top + 15 + 108 + 6 + 5;
        h.renderFrame(0);

        // Output min up one; output max is at its top and stays there (clamped).
        h.moveMouseTo(field, top + 15 + 7 + 5);
        h.scroll(1);
        h.moveMouseTo(field, top + 15 + 31 + 7 + 5);
        h.scroll(1);
        assertEquals(1, lever(be).tuning().outputMin());
        assertEquals(15, lever(be).tuning().outputMax());
        // Swap exchanges them.
        h.clickAt(left + 8 + 5 * 22 + 5, bar, 0);
        assertEquals(15, lever(be).tuning().outputMin());
        assertEquals(1, lever(be).tuning().outputMax());
        // Toggles: HUD, latch, spring back, invert; then travel clamps the live value.
        boolean hud = lever(be).showHud(), latch = lever(be).latch(), spring = lever(be).springBack();
        // Buttons 0 to 3 flip HUD, latch, spring back and invert, in that order.
        for (int i = 0; i < 4; i++) h.clickAt(left + 8 + i * 22 + 5, bar, 0);
        assertEquals(!hud, lever(be).showHud());
        assertEquals(!latch, lever(be).latch());
        assertEquals(!spring, lever(be).springBack());
        assertTrue(lever(be).invertInput());
        be.module(0).setValue("lever", 9);
        // Button 4 sets travel to negative only, clamping the live 9 down to 0.
        h.clickAt(left + 8 + 4 * 22 + 5, bar, 0);
        assertEquals(ChannelTravel.NEGATIVE, lever(be).travel());
        assertEquals(0, be.module(0).value("lever"));

        // The list scrolls to the lower numbers; the step size field then takes the wheel.
        h.moveMouseTo(left + 40, top + 40);
        // Four notches down the list, then frames for the scroll to settle.
        for (int i = 0; i < 4; i++) h.scroll(-1);
        for (int i = 0; i < 20; i++) h.renderFrame(0);
        // Row 6's field, moved up by the 108 pixels the list scrolled.
        h.moveMouseTo(field, top + 15 + 6 * 31 + 7 + 5 - 108);
        h.scroll(1);
        assertEquals(2, lever(be).tuning().stepSize());

        // Done reopens the module menu; Esc from the settings does the same.
        h.clickAt(left + 165 + 5, bar, 0);
        assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
        clickPanel(h, GEAR_X, ANALOG_Y, 0);
        h.keyTap(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
    }

    @Test
    void consoleOverviewListsModulesAndHeads() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        // Socket 2 stays empty, so with socket 0's head the overview shows six rows: 0, its head,
        // 1, 3, 4, 5.
        ConsoleBlockEntity be = desk(h, POS, AeroworksModuleTypes.LEVER, AeroworksModuleTypes.LEVER, null,
                AeroworksModuleTypes.PEDAL, AeroworksModuleTypes.PEDAL, AeroworksModuleTypes.PEDAL);
        // The head's channels sit under "head/", as in "head/press" below.
        assertTrue(be.attachHead(0, "head", stack(AeroworksModuleTypes.BUTTON)));
        ConsoleBlockEntity client = (ConsoleBlockEntity) h.clientLevel.getBlockEntity(POS);
        h.minecraft.setScreen(new ConsoleScreen(client));
        h.renderFrame(0);
        var s = h.minecraft.screen;
        // The overview is 198 by 153 and centred; rows are 30 apart, starting 20 below the top.
        int left = (s.width - 198) / 2, top = (s.height - 153) / 2;

        // Row 2 is socket 0's head; the last of the six rows is only reached after scrolling.
        h.clickAt(left + 40, top + 16 + 4 + 30 + 10, 0);
        ModuleScreen head = assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
        assertEquals("head", ((ConsoleSocket) head.getMenu().contentHolder).subPath());
        clickPanel(h, BIND_X, BIND_NEG_Y, 0);
        h.keyTap(GLFW.GLFW_KEY_G);
        assertEquals("key.keyboard.g", be.module(0).channelConfig("head/press").positiveKey());
        // Confirm goes back to the overview.
        clickPanel(h, CONFIRM_X, BUTTONS_Y, 0);
        assertInstanceOf(ConsoleScreen.class, h.minecraft.screen);
        h.renderFrame(0);
        h.moveMouseTo(left + 40, top + 60);
        // Two notches bring the sixth row into view; the frames let the scroll settle.
        h.scroll(-1);
        h.scroll(-1);
        for (int i = 0; i < 10; i++) h.renderFrame(0);
        // Near the bottom of the list, where socket 5's row ends up after the scroll.
        h.clickAt(left + 40, top + 16 + 106 - 10, 0);
        ModuleScreen last = assertInstanceOf(ModuleScreen.class, h.minecraft.screen);
        assertEquals(5, ((ConsoleSocket) last.getMenu().contentHolder).socket());

        // The overview closes once its console is gone.
        h.minecraft.setScreen(new ConsoleScreen(client));
        h.serverLevel.removeBlock(POS, false);
        // The tick lets the removal reach the client, where the open overview closes.
        h.tick();
        assertNull(h.minecraft.screen);
    }
}
