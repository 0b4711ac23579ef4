/*
 * Tests the copycat desk and stand, which take block items as materials on two zones, the frame
 * and the panel. Each test starts a new game harness, places a console at POS, and clicks zone
 * points with held stacks through the shared console helpers. The tests then check the resulting
 * skin on both the server and client copies. They also cover light emission, client model data and
 * tints, return of materials by wrench or replacement, save and load, and schematic requirements.
 */
package com.valneren.aeroworks.content.controls.console;

import static com.valneren.aeroworks.content.controls.console.ConsoleWorldTest.at;
import static com.valneren.aeroworks.content.controls.console.ConsoleWorldTest.find;
import static com.valneren.aeroworks.content.controls.console.ConsoleWorldTest.module;
import static com.valneren.aeroworks.content.controls.console.ConsoleWorldTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.simibubi.create.AllItems;

import harness.GameHarness;

import java.util.List;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: the copycat desk and stand take block materials on their frame and panel. */
class CopycatConsoleTest {
    /**
     * Fixed spot for the console under test; the click helper treats FRAME and DESK_PANEL as
     * offsets from this block's lower corner.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    // Points of a south-facing desk: on its base plate (frame) and on the raised back of its panel.
    static final Vec3 FRAME = new Vec3(0.5, 1 / 16d, 0.5), DESK_PANEL = new Vec3(0.5, 17 / 16d, 1.5 / 16);

    GameHarness host;
    ServerPlayer sp;

    /**
     * Runs before each test, so every test gets a new world and player with no skin left over from
     * an earlier one.
     */
    @BeforeEach
    void start() {
        host = GameHarness.start(Aeroworks.class);
        sp = host.serverPlayer;
    }

    ConsoleBlockEntity copycat(Block block) {
        return place(host, new ItemStack(block), POS, false);
    }

    ItemStack click(Vec3 local, ItemStack held) {
        // Turns a block-local point into a world hit point, for example FRAME becomes (0.5,
        // 64.0625, 0.5). Returns the held stack as it is after the use, so callers can check how
        // many items were taken.
        return ConsoleWorldTest.use(host, sp, POS, Vec3.atLowerCornerOf(POS).add(local), held);
    }

    int light(net.minecraft.world.level.Level level) {
        // Reads light from the block state. Calling it on both levels checks that the server and
        // the client agree.
        return level.getBlockState(POS).getLightEmission(level, POS);
    }

    @Test
    void materialsSkinTheClickedZoneGlowTintAndComeBackToAWrench() {
        ConsoleBlockEntity be = copycat(AeroworksConsoles.COPYCAT_DESK.get());
        // Holding two stone leaves one after the click, which shows that exactly one item becomes
        // the material.
        ItemStack stone = click(FRAME, new ItemStack(Items.STONE, 2));
        ItemStack glowstone = click(DESK_PANEL, new ItemStack(Items.GLOWSTONE));
        assertEquals(1, stone.getCount());
        assertTrue(glowstone.isEmpty());
        assertEquals(Blocks.STONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.FRAME));
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.PANEL));
        // A glowstone panel makes the console give the same light level, 15, as glowstone itself.
        assertEquals(15, light(host.serverLevel));
        assertEquals(15, light(host.clientLevel));

        // The client copy draws it: the skin model, the model data and each zone's tint.
        ConsoleBlockEntity client = (ConsoleBlockEntity) host.clientLevel.getBlockEntity(POS);
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), client.getModelData().get(DeskSkin.Zone.PANEL.property()));
        BlockState state = host.clientLevel.getBlockState(POS);
        assertInstanceOf(DeskSkinModel.class,
                host.minecraft.getModelManager().getModel(BlockModelShaper.stateToModelLocation(state)));
        var colors = host.minecraft.getBlockColors();
        // Registers a custom colour for glowstone. The panel tint can then only come from the
        // panel material's own block colour.
        colors.register((s, level, pos, tint) -> 0x123456, Blocks.GLOWSTONE);
        // Tint index 0 is the stone frame, which has no tint (-1). Index 1 is the glowstone panel,
        // which picks up the registered colour.
        assertEquals(List.of(-1, 0x123456), List.of(colors.getColor(state, host.clientLevel, POS, 0),
                colors.getColor(state, host.clientLevel, POS, 1)));

        // One wrench click on the frame clears both zones, not only the frame.
        click(FRAME, new ItemStack(AllItems.WRENCH.get()));
        assertTrue(be.deskSkin().isEmpty() && client.deskSkin().isEmpty());
        // Each zone gives its single item back to the player's inventory.
        assertEquals(List.of(1, 1), List.of(find(sp, Items.STONE).getCount(), find(sp, Items.GLOWSTONE).getCount()));
        assertEquals(0, light(host.serverLevel));
        assertEquals(0, light(host.clientLevel));
    }

    @Test
    void sameMaterialIsKeptReplacedOneComesBackAndRefusedItemsMount() {
        ConsoleBlockEntity be = copycat(AeroworksConsoles.COPYCAT_DESK.get());
        click(FRAME, new ItemStack(Items.STONE));
        // The same material again changes nothing and hands nothing back (the stone passes on to be placed).
        click(FRAME, new ItemStack(Items.STONE));
        // The second stone is neither taken nor traded, so none turns up in the inventory.
        assertTrue(find(sp, Items.STONE).isEmpty());
        assertEquals(Blocks.STONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.FRAME));
        click(FRAME, new ItemStack(Items.GLOWSTONE));
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.FRAME));
        // Replacing the frame material gives the old stone back.
        assertEquals(1, find(sp, Items.STONE).getCount());

        // Not a full collidable block, or not a block at all: the console's other uses run.
        assertEquals(1, click(FRAME, new ItemStack(Items.REDSTONE)).getCount());
        // With a module held, the use goes to socket 0 and mounts the joystick instead of skinning
        // the panel.
        ConsoleWorldTest.use(host, sp, POS, at(be, 0, null), module(AeroworksModuleTypes.JOYSTICK));
        assertEquals(AeroworksModuleTypes.JOYSTICK, be.module(0).type());
        assertNull(be.deskSkin().material(DeskSkin.Zone.PANEL));

        // With a module under the cursor the wrench takes the module and leaves the skin.
        ConsoleWorldTest.use(host, sp, POS, at(be, 0, null), new ItemStack(AllItems.WRENCH.get()));
        assertNull(be.module(0));
        // The frame skin is untouched because the wrench acted on the module.
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.FRAME));
    }

    @Test
    void standSkinSurvivesSaveLoadAndIsRequiredBySchematics() {
        Block stand = AeroworksConsoles.COPYCAT_STAND.get();
        ConsoleBlockEntity be = copycat(stand);
        // This point is on the stand's panel, which sits at a different height from the desk's.
        click(new Vec3(0.5, 15.5 / 16, 0.4), new ItemStack(Items.GLOWSTONE));
        click(FRAME, new ItemStack(Items.STONE));
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), be.deskSkin().material(DeskSkin.Zone.PANEL));

        var registries = host.serverLevel.registryAccess();
        BlockState state = host.serverLevel.getBlockState(POS);
        // A fresh block entity, filled only from the saved tag, shows that the skin is written and
        // read back.
        ConsoleBlockEntity loaded = AeroworksBlockEntityTypes.CONSOLE.get().create(POS, state);
        loaded.loadWithComponents(be.saveWithFullMetadata(registries), registries);
        assertEquals(Blocks.STONE.defaultBlockState(), loaded.deskSkin().material(DeskSkin.Zone.FRAME));
        assertEquals(Items.GLOWSTONE, loaded.deskSkin().item(DeskSkin.Zone.PANEL).getItem());

        List<Item> required = ((ConsoleBlock) stand).getRequiredItems(state, loaded).getRequiredItems().stream()
                .map(r -> r.stack().getItem()).toList();
        // Required items are ordered: the stand itself, then the frame material, then the panel
        // material.
        assertEquals(List.of(stand.asItem(), Items.STONE, Items.GLOWSTONE), required);
    }
}
