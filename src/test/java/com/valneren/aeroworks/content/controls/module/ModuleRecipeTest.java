/*
 * Checks the module crafting recipes end to end: a started game loads them from data, and grid
 * crafts show that a module alone resets to its type's defaults, while a module plus one style
 * material becomes another type of the same family and keeps its config, submodules and name. The
 * shared configuredYoke fixture differs from a fresh yoke in orientation, one key, a named head
 * and its own name, so each field that is reset or carried over is visible. The last test checks
 * that grids matching neither recipe craft nothing.
 */
package com.valneren.aeroworks.content.controls.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.AeroworksRecipeSerializers;

import harness.GameHarness;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.Test;

/** Job 17: the reset and transform module recipes, loaded from their JSON and crafted in the grid. */
public class ModuleRecipeTest {
    /**
     * Fills unused cells; h.craft takes width times height stacks, so a 3x3 craft passes nine and
     * a 2x2 craft four.
     */
    static final ItemStack E = ItemStack.EMPTY;

    /**
     * A bare stack of the type with nothing set here; the reset result must match it component for
     * component.
     */
    static ItemStack module(ModuleType type) {
        return new ItemStack(ModuleItem.byType(type));
    }

    /** A yoke turned 90°, its pitch keys rebound, a named button on its left grip, and a name. */
    public static ItemStack configuredYoke() {
        ItemStack yoke = module(AeroworksModuleTypes.YOKE);
        // Starting from the defaults means only the orientation and the pitch positive key differ,
        // and the reset check relies on both being undone.
        ModuleConfig defaults = ModuleConfig.defaultFor(AeroworksModuleTypes.YOKE);
        ModuleItem.saveConfig(yoke, defaults.withOrientation(90)
                .withChannel("pitch", defaults.channel("pitch").withPositiveKey("key.keyboard.up")));
        ItemStack button = module(AeroworksModuleTypes.BUTTON);
        button.set(DataComponents.CUSTOM_NAME, Component.literal("Trigger"));
        // The button goes in as the "left" head; the transform check reads it back under that key,
        // together with its name.
        ModuleItem.saveSubmodules(yoke, new Submodules(Map.of("left", button)));
        yoke.set(DataComponents.CUSTOM_NAME, Component.literal("Main yoke"));
        return yoke;
    }

    @Test
    void resetAndTransformCraftFromTheLoadedRecipes() {
        // Starting the harness loads the mod's data, and the recipes below come from that load.
        GameHarness h = GameHarness.start(Aeroworks.class);
        RecipeManager recipes = h.serverLevel.getRecipeManager();
        // Each recipe must deserialize to its own class and report the mod's registered
        // serializer, so a recipe bound to another serializer fails here.
        assertSame(AeroworksRecipeSerializers.RESET_MODULE.get(),
                assertInstanceOf(ResetModuleRecipe.class, recipes.byKey(id("reset_module")).orElseThrow().value()).getSerializer());
        assertSame(AeroworksRecipeSerializers.TRANSFORM_MODULE.get(),
                assertInstanceOf(TransformModuleRecipe.class, recipes.byKey(id("transform_module")).orElseThrow().value()).getSerializer());

        // Reset: the configured yoke alone in a 3x3 grid gives a bare yoke with its type's defaults.
        ItemStack yoke = configuredYoke();
        // The yoke sits in the centre cell, index 4 of the nine.
        ItemStack reset = h.craft(3, 3, E, E, E, E, yoke, E, E, E, E);
        // Same item and same components as a fresh yoke means no leftover component at all; the
        // next three asserts name the ones the fixture set.
        assertTrue(ItemStack.isSameItemSameComponents(module(AeroworksModuleTypes.YOKE), reset), reset.toString());
        assertEquals(ModuleConfig.defaultFor(AeroworksModuleTypes.YOKE), ModuleItem.configOf(reset));
        assertEquals(Submodules.EMPTY, ModuleItem.submodulesOf(reset));
        assertNull(reset.get(DataComponents.CUSTOM_NAME));

        // Transform: the yoke and a copper ingot give the copper yoke with its settings, head and name.
        ItemStack copper = h.craft(2, 2, yoke, E, E, new ItemStack(Items.COPPER_INGOT));
        assertSame(AeroworksModuleTypes.COPPER_YOKE, ModuleItem.typeOf(copper));
        assertEquals(ModuleItem.configOf(yoke), ModuleItem.configOf(copper));
        ItemStack head = ModuleItem.submodulesOf(copper).heads().get("left");
        // Copying the key set into a list checks that "left" is the only head.
        assertEquals(List.of("left"), List.copyOf(ModuleItem.submodulesOf(copper).heads().keySet()));
        assertSame(AeroworksModuleTypes.BUTTON, ModuleItem.typeOf(head));
        assertEquals("Trigger", head.getHoverName().getString());
        assertEquals("Main yoke", copper.getHoverName().getString());
        assertEquals(1, copper.getCount());
    }

    @Test
    void materialsRestyleWithinTheirFamily() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        Item alloy = AllItems.ANDESITE_ALLOY.get();
        // A copper joystick with andesite alloy comes back as the plain joystick.
        assertSame(AeroworksModuleTypes.JOYSTICK, restyle(h, AeroworksModuleTypes.COPPER_JOYSTICK, alloy));
        // A copper wheel with red dye becomes the red entry of the dyed wheel family.
        assertSame(AeroworksModuleTypes.DYED_WHEELS.get(DyeColor.RED), restyle(h, AeroworksModuleTypes.COPPER_WHEEL, Items.DYES.get(DyeColor.RED)));
    }

    private static ModuleType restyle(GameHarness h, ModuleType type, Item material) {
        // A 3x1 row: module, an empty gap, then the material.
        return ModuleItem.typeOf(h.craft(3, 1, module(type), E, new ItemStack(material)));
    }

    @Test
    void gridsThatDoNotFitGiveNothing() {
        GameHarness h = GameHarness.start(Aeroworks.class);
        ItemStack joystick = module(AeroworksModuleTypes.JOYSTICK);
        ItemStack copperIngot = new ItemStack(Items.COPPER_INGOT);
        // The alloy row is refused because, as the restyle test shows, the plain joystick already
        // has the alloy style.
        ItemStack[][] grids = {
                {E, E, E, E},
                {joystick, joystick, E, E},                                // two modules
                {joystick, new ItemStack(Items.STONE), E, E},              // no style material
                {copperIngot, E, E, E},                                    // a material alone
                {joystick, copperIngot, copperIngot, E},                   // two materials
                {joystick, new ItemStack(AllItems.ANDESITE_ALLOY.get()), E, E}, // already this style
                {joystick, new ItemStack(Items.DYES.get(DyeColor.RED)), E, E},  // a material of another family
        };
        for (ItemStack[] grid : grids) {
            ItemStack result = h.craft(2, 2, grid);
            // The message supplier is built only on failure and names the grid that wrongly
            // crafted.
            assertTrue(result.isEmpty(), () -> java.util.Arrays.toString(grid) + " gave " + result);
        }
    }

    /**
     * Recipe ids live in the aeroworks namespace.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("aeroworks", path);
    }
}
