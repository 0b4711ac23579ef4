/*
 * Tests the JEI plugin's ghost-ingredient support on a module screen. A button keypad is mounted
 * in socket 2 of a desk, its configuration screen is opened through the open-menu packet, and
 * JeiHost runs the plugin against that screen. It checks which frequency cells JEI offers as drop
 * targets before and after scrolling the list, that a dropped item is stored as a single item in
 * the right channel and slot, and that drops off a cell or of a non-item ingredient are refused.
 */
package com.valneren.aeroworks.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.C2SOpenModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleScreen;

import harness.GameHarness;

import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.host.JeiHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 16: an item dragged from JEI onto a visible frequency cell sets that frequency. */
class AeroworksJEITest {

    @Test
    void draggingAnItemOntoAFrequencyCellSetsIt() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        // One block along z from the origin; the desk's block entity is read back from the same
        // position.
        BlockPos pos = new BlockPos(0, 0, 1);
        h.serverLevel.setBlockAndUpdate(pos, AeroworksConsoles.DESK.get().defaultBlockState());
        ConsoleBlockEntity be = (ConsoleBlockEntity) h.serverLevel.getBlockEntity(pos);
        // mount returns whether the socket accepted the module; a button keypad must fit socket 2
        // on a desk.
        assertTrue(be.mount(2, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.BUTTON_KEYPAD))));
        // The empty string is the packet's third field, sent as is; the harness then leaves a
        // ModuleScreen open as the current screen.
        PacketDistributor.sendToServer(new C2SOpenModuleMenu(pos, (byte) 2, ""));
        ModuleScreen screen = (ModuleScreen) h.minecraft.screen;
        // One frame lays the screen out, so the rows have positions before JEI asks for targets.
        h.renderFrame(0);

        // JEI finds plugins through this annotation, so without it the plugin would never be
        // loaded.
        assertTrue(AeroworksJEI.class.isAnnotationPresent(JeiPlugin.class));
        JeiHost jei = JeiHost.run(new AeroworksJEI());
        // Nine button rows; only the three wholly inside the list offer their two cells.
        var targets = jei.targets(screen, VanillaTypes.ITEM_STACK, new ItemStack(Items.STONE));
        // Three fully visible rows times two frequency cells each gives six targets.
        assertEquals(6, targets.size());
        // Targets come row by row, two per row, so index 3 is the second row's second cell.
        var second = targets.get(3).getArea();
        // Dropping four pixels inside the cell's corner keeps the point within its area.
        assertTrue(jei.drop(screen, VanillaTypes.ITEM_STACK, new ItemStack(Items.COPPER_INGOT, 3),
                second.getX() + 4, second.getY() + 4));
        // The second row is channel button2, and index 1 is its second frequency slot.
        ItemStack set = be.module(2).channelConfig("button2").frequencyItems().get(1);
        assertEquals(Items.COPPER_INGOT, set.getItem());
        // A stack of three copper ingots is stored as one item: a frequency cell keeps the item,
        // not the count.
        assertEquals(1, set.getCount());
        // Scrolled down, the cells of the lower rows are the targets.
        h.moveMouseTo(second.getX(), second.getY());
        // The mouse is over the list when the wheel turns, so the list rather than something else
        // takes the scroll.
        h.scroll(-1);
        // Twenty frames give the scrolled list time to settle before the targets are read again.
        for (int i = 0; i < 20; i++) h.renderFrame(0);
        var scrolled = jei.targets(screen, VanillaTypes.ITEM_STACK, new ItemStack(Items.STONE));
        // Still three whole rows, so still six cells.
        assertEquals(6, scrolled.size());
        // The last target after scrolling is the second cell of the button4 row, as the check
        // below confirms.
        var fourth = scrolled.getLast().getArea();
        assertTrue(jei.drop(screen, VanillaTypes.ITEM_STACK, new ItemStack(Items.REDSTONE), fourth.getX() + 1, fourth.getY() + 1));
        assertEquals(Items.REDSTONE, be.module(2).channelConfig("button4").frequencyItems().get(1).getItem());
        // Off a cell, or a non-item ingredient: nothing.
        assertFalse(jei.drop(screen, VanillaTypes.ITEM_STACK, new ItemStack(Items.REDSTONE), 0, 0));
        // An ingredient type other than item stacks; the plugin offers no targets for it.
        IIngredientType<String> fluid = new IIngredientType<>() {};
        assertTrue(jei.targets(screen, fluid, "water").isEmpty());
    }
}
