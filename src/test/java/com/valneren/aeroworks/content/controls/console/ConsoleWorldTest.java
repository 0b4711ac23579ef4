/*
 * Drives console blocks through real player actions in a GameHarness: placing, joining neighbours,
 * mounting and removing modules with the wrench, restyling, taking control, transmitting on Create
 * redstone links, spring-back, screens, and keeping contents in items, saves and drops. A fresh
 * harness is started for each test. The static helpers aim, place, use, at and find are shared
 * with other tests. They turn a world point into a server-side right-click from a set eye
 * position, so outcomes follow from where the player looks. Most asserts compare server state, and
 * several also read the client copy through client() to show that changes synced.
 */
package com.valneren.aeroworks.content.controls.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleMenu;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import harness.GameHarness;

import java.util.List;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 1–9: consoles placed, mounted, wrenched, restyled, controlled, transmitting and kept as items. */
class ConsoleWorldTest {
    /**
     * Console position for most tests. place() puts stone at y 63 under it.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    static final ModuleType JOYSTICK = AeroworksModuleTypes.JOYSTICK, BUTTON = AeroworksModuleTypes.BUTTON;

    /**
     * Rebuilt before every test by start(), so no block, session or inventory carries over between
     * tests.
     */
    GameHarness host;
    ServerPlayer sp;
    Block desk;

    @BeforeEach
    void start() {
        host = GameHarness.start(Aeroworks.class);
        sp = host.serverPlayer;
        desk = AeroworksConsoles.DESK.get();
    }

    // ---------------------------------------------------------------- helpers (shared with CopycatConsoleTest)

    /** Puts the player's eye at {@code eye}, looking at {@code target}. */
    static void aim(Player p, Vec3 eye, Vec3 target) {
        // The feet are set one eye height below the requested eye, so the eye position lands
        // exactly on eye.
        p.setPos(eye.x, eye.y - p.getEyeHeight(), eye.z);
        Vec3 d = target.subtract(eye).normalize();
        // Pitch is asin(-dy), so looking down gives a positive angle, as Minecraft expects.
        p.setXRot((float) Math.toDegrees(Math.asin(-d.y)));
        // Yaw is -atan2(dx, dz). Looking due north, with d = (0, 0, -1), gives -180; looking due
        // south gives 0.
        p.setYRot((float) -Math.toDegrees(Math.atan2(d.x, d.z)));
    }

    static ItemStack module(ModuleType type) {
        return new ItemStack(ModuleItem.byType(type));
    }

    /** The player, standing south of pos, places the block's item on stone below pos (or under stone above it). */
    static ConsoleBlockEntity place(GameHarness host, ItemStack item, BlockPos pos, boolean ceiling) {
        // The support is stone below the console position for a floor console, or above it for a
        // ceiling console.
        BlockPos support = ceiling ? pos.above() : pos.below();
        host.serverLevel.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        // The hit point is the centre of the support's top face, or of its bottom face for a
        // ceiling console.
        Vec3 face = Vec3.atCenterOf(support).add(0, ceiling ? -0.5 : 0.5, 0);
        // The eye is 3 blocks south and 0.6 above the target centre, so a placed console faces
        // south toward the player.
        aim(host.serverPlayer, Vec3.atCenterOf(pos).add(0, 0.6, 3), face);
        host.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, item);
        // The clicked face is UP on a floor and DOWN on a ceiling, which sets the CEILING property
        // of the placed state.
        host.useItemOn(host.serverPlayer, new BlockHitResult(face, ceiling ? Direction.DOWN : Direction.UP, support, false));
        return (ConsoleBlockEntity) host.serverLevel.getBlockEntity(pos);
    }

    ConsoleBlockEntity place(BlockPos pos) {
        return place(host, new ItemStack(desk), pos, false);
    }

    /** The player right-clicks the world point {@code target} of the block at pos with {@code held}, from above and south. */
    static ItemStack use(GameHarness host, Player p, BlockPos pos, Vec3 target, ItemStack held) {
        // The eye is 1.2 above and 1.5 south of the target, so the look ray hits the target point
        // from above. The hit face is UP for every target.
        aim(p, target.add(0, 1.2, 1.5), target);
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(p, new BlockHitResult(target, Direction.UP, pos, false));
        // Returns the same held stack, so callers can read how many items the click used up.
        return held;
    }

    ItemStack use(ConsoleBlockEntity be, Vec3 target, ItemStack held) {
        return use(host, sp, be.getBlockPos(), target, held);
    }

    /** World centre of a mount spot (a socket, or a head's sub-socket when path is set). */
    static Vec3 at(ConsoleBlockEntity be, int socket, String path) {
        // The mount frame's translation is relative to the block, so the block's lower corner is
        // added to get a world point to click.
        Vector3f t = be.mountFrameFor(new ConsoleBlockEntity.MountTarget(socket, path)).getTranslation(new Vector3f());
        return Vec3.atLowerCornerOf(be.getBlockPos()).add(t.x, t.y, t.z);
    }

    static ItemStack find(Player p, Item item) {
        // Returns EMPTY when nothing matches, so a count check on a missing item gives 0 rather
        // than throwing.
        return p.getInventory().items.stream().filter(s -> s.is(item)).findFirst().orElse(ItemStack.EMPTY);
    }

    ConsoleBlockEntity client(BlockPos pos) {
        return (ConsoleBlockEntity) host.clientLevel.getBlockEntity(pos);
    }

    /** A Create redstone-link receiver on one frequency pair. */
    static final class Receiver implements IRedstoneLinkable {
        final Couple<Frequency> key;
        int power;

        Receiver(Item first, Item second) {
            // The network key pairs the frequencies of the two items in the given order.
            key = Couple.create(Frequency.of(new ItemStack(first)), Frequency.of(new ItemStack(second)));
        }

        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int p) { power = p; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return true; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        /**
         * Placed three blocks north of POS, close to the consoles under test.
         */
        @Override public BlockPos getLocation() { return POS.offset(0, 0, -3); }
    }

    // ---------------------------------------------------------------- 1. placing

    @Test
    void placedConsoleFacesThePlayerHangsFromCeilingsAndJoinsLikeNeighbours() {
        // The player stands south, so the desk faces south.
        ConsoleBlockEntity be = place(POS);
        // A floor desk facing south has its model-east side to the west: a desk there joins it.
        place(POS.west());
        BlockState state = host.serverLevel.getBlockState(POS);
        assertEquals(Direction.SOUTH, state.getValue(ConsoleBlock.FACING));
        assertFalse(state.getValue(ConsoleBlock.CEILING));
        assertTrue(state.getValue(ConsoleDeskBlock.OPEN_EAST));
        assertFalse(state.getValue(ConsoleDeskBlock.OPEN_WEST));
        assertTrue(host.serverLevel.getBlockState(POS.west()).getValue(ConsoleDeskBlock.OPEN_WEST));
        // A floor desk has six sockets.
        assertEquals(6, be.socketCount());
        assertEquals(0.31172 - 1 / 16d, be.sockets().get(0).offset().x, 1e-9);

        // Rotating keeps the joins; mirroring swaps the sides they are on.
        assertEquals(state.setValue(ConsoleBlock.FACING, Direction.WEST), state.rotate(Rotation.CLOCKWISE_90));
        BlockState mirrored = state.mirror(Mirror.LEFT_RIGHT);
        // A left-right mirror turns south into north and swaps OPEN_EAST with OPEN_WEST.
        assertEquals(Direction.NORTH, mirrored.getValue(ConsoleBlock.FACING));
        assertTrue(mirrored.getValue(ConsoleDeskBlock.OPEN_WEST) && !mirrored.getValue(ConsoleDeskBlock.OPEN_EAST));

        // A stand beside it is another block, and a removed neighbour closes the side again.
        place(host, new ItemStack(AeroworksConsoles.CONTROL_STAND.get()), POS.east(), false);
        host.serverLevel.removeBlock(POS.west(), false);
        // Equal to the original state with OPEN_EAST cleared. OPEN_WEST also stays false with the
        // control stand to the east, so a different console block does not join.
        assertEquals(state.setValue(ConsoleDeskBlock.OPEN_EAST, false), host.serverLevel.getBlockState(POS));

        // Against a ceiling it hangs upside down; a floor desk beside a ceiling desk stays apart.
        BlockPos high = POS.above(4);
        place(host, new ItemStack(desk), high, true);
        place(high.east());
        BlockState hanging = host.serverLevel.getBlockState(high);
        assertTrue(hanging.getValue(ConsoleBlock.CEILING));
        assertEquals(Direction.SOUTH, hanging.getValue(ConsoleBlock.FACING));
        // The floor desk placed beside the hanging desk opens neither side, so consoles join only
        // when both are floor or both are ceiling.
        assertFalse(hanging.getValue(ConsoleDeskBlock.OPEN_EAST) || hanging.getValue(ConsoleDeskBlock.OPEN_WEST));
    }

    // ---------------------------------------------------------------- 2. mounting

    @Test
    void moduleMountsIntoAFreeSocketAndAHeadOntoItsSubSocket() {
        ConsoleBlockEntity be = place(POS);
        // A stack of two is used, so the check below can see that mounting uses exactly one item.
        ItemStack joysticks = module(JOYSTICK).copyWithCount(2);
        use(be, at(be, 0, null), joysticks);
        assertEquals(JOYSTICK, be.module(0).type());
        assertEquals(1, joysticks.getCount());
        // The client copy holds the same module after syncing.
        assertEquals(JOYSTICK, client(POS).module(0).type());

        // Clicking the joystick's "head" frame mounts the button as a head instead of into a
        // console socket.
        ItemStack button = use(be, at(be, 0, "head"), module(BUTTON));
        assertEquals(BUTTON, be.module(0).heads().get("head").type());
        assertTrue(button.isEmpty());

        // A head mounted or removed deeper down shows in channels its ancestors already listed.
        MountedModule yoke = new MountedModule(AeroworksModuleTypes.YOKE, ModuleConfig.defaultFor(AeroworksModuleTypes.YOKE));
        yoke.attachHead("left", new MountedModule(AeroworksModuleTypes.WHEEL, ModuleConfig.defaultFor(AeroworksModuleTypes.WHEEL)));
        // Channel paths join node names with "/", so the head's press channel under the wheel on
        // "left" is "left/head/press". It exists only while that head is attached.
        assertNull(yoke.channel("left/head/press"));
        yoke.nodeAt("left").attachHead("head", new MountedModule(BUTTON, ModuleConfig.defaultFor(BUTTON)));
        assertNotNull(yoke.channel("left/head/press"));
        yoke.nodeAt("left").detachHead("head");
        assertNull(yoke.channel("left/head/press"));
    }

    @Test
    void mountingIsRefusedOnBlockedOrUnfitSocketsAndWhileControlled() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        // The large middle socket is excluded by the small one in use.
        Vec3 large = Vec3.atLowerCornerOf(POS).add(be.sockets().get(2).centerIn(Direction.SOUTH, false));
        // A count still at 1 means the click was refused and no item was used.
        assertEquals(1, use(be, large, module(AeroworksModuleTypes.WHEEL)).getCount());
        // A pedal fits no top socket, but a pedal socket.
        assertEquals(1, use(be, at(be, 1, null), module(AeroworksModuleTypes.PEDAL)).getCount());
        use(be, at(be, 3, null), module(AeroworksModuleTypes.PEDAL));
        assertEquals(AeroworksModuleTypes.PEDAL, be.module(3).type());
        assertNull(be.module(2));

        // An empty-hand click takes control of the console.
        use(be, at(be, 1, null), ItemStack.EMPTY);
        assertTrue(be.hasController());
        // With a controller present, mounting is refused even on a free socket.
        assertEquals(1, use(be, at(be, 1, null), module(JOYSTICK)).getCount());
        assertNull(be.module(1));
    }

    // ---------------------------------------------------------------- 3. wrench removal

    @Test
    void wrenchRemovesAModuleWithItsSettingsHeadsAndName() {
        ConsoleBlockEntity be = place(POS);
        ItemStack named = module(JOYSTICK);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Stick"));
        ModuleConfig config = ModuleItem.configOf(named);
        // A frequency item is set on channel x, so the test can check that a wrenched item brings
        // back its settings as well as its type.
        config = config.withChannel("x", config.channel("x").withFrequencyItem(0, new ItemStack(Items.STONE)));
        ModuleItem.saveConfig(named, config);
        use(be, at(be, 0, null), named);
        use(be, at(be, 0, "head"), module(BUTTON));

        ItemStack wrench = new ItemStack(AllItems.WRENCH.get());
        use(be, at(be, 0, null), wrench);
        assertNull(be.module(0));
        // The removed module goes into the player's inventory, keeping its custom name, its
        // channel config and its mounted head.
        ItemStack back = find(sp, ModuleItem.byType(JOYSTICK));
        assertEquals("Stick", back.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(config, ModuleItem.configOf(back));
        assertEquals(BUTTON, ModuleItem.typeOf(ModuleItem.submodulesOf(back).heads().get("head")));
    }

    @Test
    void wrenchTakesAHeadAloneAndLeavesFixedModulesToCreatesWrench() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        use(be, at(be, 0, "head"), module(BUTTON));
        ItemStack wrench = new ItemStack(AllItems.WRENCH.get());
        // Aiming at the head frame removes only the head; the joystick stays on socket 0.
        use(be, at(be, 0, "head"), wrench);
        assertTrue(be.module(0).heads().isEmpty());
        assertEquals(1, find(sp, ModuleItem.byType(BUTTON)).getCount());

        // A fixed module is no wrench target: the wrench turns the console instead.
        be.module(0).setRemovable(false);
        use(be, at(be, 0, null), wrench);
        // The block entity is read again from the level after the turn instead of using the
        // earlier reference.
        ConsoleBlockEntity turned = (ConsoleBlockEntity) host.serverLevel.getBlockEntity(POS);
        assertEquals(JOYSTICK, turned.module(0).type());
        assertEquals(Direction.WEST, turned.facing());
    }

    // ---------------------------------------------------------------- 4. restyling

    @Test
    void materialsRestyleTheAimedModuleKeepingItsSettings() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        // Sets a latch, so the config compared after restyling includes a value that differs from
        // the default.
        be.updateChannelConfig(0, "x", c -> c.withLatch(true));
        ModuleConfig config = be.module(0).config();

        // Restyling uses one ingot from the stack of two and leaves the module's config as it was.
        ItemStack copper = use(be, at(be, 0, null), new ItemStack(Items.COPPER_INGOT, 2));
        assertEquals(AeroworksModuleTypes.COPPER_JOYSTICK, be.module(0).type());
        assertEquals(config, be.module(0).config());
        assertEquals(1, copper.getCount());
        // Andesite alloy turns the copper joystick back into the plain joystick.
        use(be, at(be, 0, null), new ItemStack(AllItems.ANDESITE_ALLOY.get()));
        assertEquals(JOYSTICK, be.module(0).type());

        ConsoleBlockEntity other = place(POS.offset(2, 0, 0));
        use(other, at(other, 2, null), module(AeroworksModuleTypes.WHEEL));
        // A red dye gives the red wheel type, and dried kelp turns it back into the plain wheel.
        use(other, at(other, 2, null), new ItemStack(Items.DYES.get(DyeColor.RED)));
        assertEquals(AeroworksModuleTypes.DYED_WHEELS.get(DyeColor.RED), other.module(2).type());
        use(other, at(other, 2, null), new ItemStack(Items.DRIED_KELP));
        assertEquals(AeroworksModuleTypes.WHEEL, other.module(2).type());
    }

    @Test
    void restylingIsRefusedWhileControlledAndOnHeads() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        use(be, at(be, 0, "head"), module(BUTTON));
        // A head cannot be restyled: the ingot is not used and the button type does not change.
        assertEquals(1, use(be, at(be, 0, "head"), new ItemStack(Items.COPPER_INGOT)).getCount());
        assertEquals(BUTTON, be.module(0).heads().get("head").type());

        // Taking control here makes the next restyle attempt on the base module fail as well.
        use(be, at(be, 1, null), ItemStack.EMPTY);
        assertEquals(1, use(be, at(be, 0, null), new ItemStack(Items.COPPER_INGOT)).getCount());
        assertEquals(JOYSTICK, be.module(0).type());
    }

    // ---------------------------------------------------------------- 5. taking control

    @Test
    void emptyHandTakesTheDeckOthersAreBusyAndLeavingReachEndsIt() {
        ConsoleBlockEntity a = place(POS), b = place(POS.west());
        // The client player aims the same way as the server player, so client-side state that
        // depends on the look matches.
        aim(host.player, sp.getEyePosition(), Vec3.atCenterOf(POS));
        use(a, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        // Clicking one desk takes control of both joined desks, and the client copy of the
        // neighbour shows the same user.
        assertTrue(a.checkUser(sp.getUUID()) && b.checkUser(sp.getUUID()));
        assertTrue(client(POS.west()).checkUser(sp.getUUID()));
        assertTrue(ConsoleControlClient.isActive());

        LocalPlayer other = new LocalPlayer(host.clientLevel, UUID.randomUUID(), "Other");
        host.clientLevel.addPlayer(other);
        // A second client player clicking the deck gets only the busy message.
        use(host, other, POS, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        assertEquals(List.of(Component.translatable("message.aeroworks.console.busy")), other.messages);
        // Any other UUID is refused while the deck is in use.
        assertFalse(a.checkAndStartUsing(UUID.randomUUID()));

        // Near any console of the deck the session holds; out of reach of all of it, it ends.
        aim(sp, Vec3.atCenterOf(POS.offset(-4, 0, 0)), Vec3.atCenterOf(POS.west()));
        host.tick();
        assertTrue(a.hasController());
        // At z 40 the player is out of reach of both desks, so one tick ends the session on both
        // server desks and on the client.
        sp.setPos(0, 64, 40);
        host.tick();
        assertFalse(a.hasController() || b.hasController() || client(POS).hasController());
        assertFalse(ConsoleControlClient.isActive());
    }

    @Test
    void sessionEndsWithTheBlockTheLevelAndTheLogout() {
        ConsoleBlockEntity a = place(POS), b = place(POS.west());
        use(a, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        // Removing desk a ends the session on desk b too and clears the player's active-session
        // lookup.
        host.serverLevel.removeBlock(POS, false);
        assertFalse(b.hasController());
        assertNull(ConsoleBlockEntity.findActiveSession(sp.getUUID()));

        use(b, Vec3.atCenterOf(POS.west()), ItemStack.EMPTY);
        assertTrue(b.hasController());
        // A level unload event also clears the player's session.
        host.post(new LevelEvent.Unload(host.serverLevel));
        assertNull(ConsoleBlockEntity.findActiveSession(sp.getUUID()));

        // After logout, one tick is enough for desk b to drop its controller.
        host.logout();
        host.tick();
        assertFalse(b.hasController());
    }

    // ---------------------------------------------------------------- 6. transmitting, 7. spring-back

    @Test
    void channelsTransmitOnTheirLinkFrequencies() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        use(be, at(be, 1, null), module(BUTTON));
        // Channel x uses slots 0 and 1 for one link pair and slots 2 and 3 for another. The
        // asserts below show the first pair carries positive values and the second carries
        // negative values. The output maximum is set to 10.
        be.updateChannelConfig(0, "x", c -> c.withFrequencyItem(0, new ItemStack(Items.STONE))
                .withFrequencyItem(1, new ItemStack(Items.STONE)).withFrequencyItem(2, new ItemStack(Items.GLOWSTONE))
                .withFrequencyItem(3, new ItemStack(Items.GLOWSTONE)).withTuning(c.tuning().withOutputMax(10)));
        be.updateChannelConfig(1, "press", c -> c.withFrequencyItem(0, new ItemStack(Items.REDSTONE))
                .withFrequencyItem(1, new ItemStack(Items.STONE)));
        // Each receiver listens on one pair: plus on stone/stone, minus on glowstone/glowstone,
        // and button on redstone/stone.
        Receiver plus = new Receiver(Items.STONE, Items.STONE), minus = new Receiver(Items.GLOWSTONE, Items.GLOWSTONE),
                button = new Receiver(Items.REDSTONE, Items.STONE);
        for (Receiver r : List.of(plus, minus, button)) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(host.serverLevel, r);
        // Control is taken after the receivers join, so channel values set from here are held
        // rather than springing back.
        use(be, at(be, 1, null), ItemStack.EMPTY);

        be.setChannelFromController(0, "x", 6);
        be.setChannelFromController(1, "press", 1);
        host.tick();
        var tuning = be.module(0).channelConfig("x").tuning();
        // At x = 6 the plus pair gets outputFor(6), which is 4 with this tuning, and the minus
        // pair gets outputFor(0). A pressed button sends full strength 15.
        assertEquals(List.of(tuning.outputFor(6), tuning.outputFor(0), 15), List.of(plus.power, minus.power, button.power));
        assertEquals(4, plus.power);
        be.setChannelFromController(0, "x", -9);
        host.tick();
        // At x = -9 the pairs swap roles: plus gets outputFor(0) and minus gets outputFor(9), the
        // size of the negative value.
        assertEquals(List.of(tuning.outputFor(0), tuning.outputFor(9)), List.of(plus.power, minus.power));

        // The console gone, its transmitters leave the network.
        host.serverLevel.removeBlock(POS, false);
        // Removing the block removes its transmitters, so the receivers still checked drop to 0.
        assertEquals(List.of(0, 0), List.of(minus.power, button.power));
    }

    @Test
    void unattendedControlsSpringBackButLatchesHold() {
        ConsoleBlockEntity be = place(POS);
        use(be, at(be, 0, null), module(JOYSTICK));
        use(be, at(be, 1, null), module(AeroworksModuleTypes.LEVER));
        use(be, at(be, 0, "head"), module(BUTTON));
        use(be, at(be, 1, null), ItemStack.EMPTY);
        // Sets a joystick axis, its head button and the lever together, so one run can compare how
        // each behaves without a user.
        Runnable push = () -> {
            be.setChannelFromController(0, "x", 5);
            be.setChannelFromController(0, "head/press", 1);
            be.setChannelFromController(1, "lever", 5);
        };
        push.run();
        host.tick(2);
        // While controlled, all three values hold after two ticks.
        assertEquals(List.of(5, 1, 5), List.of(be.module(0).value("x"), be.module(0).value("head/press"), be.module(1).value("lever")));

        // Moving out of reach ends the session. The push that follows then lands on a console with
        // no user.
        sp.setPos(0, 64, 40);
        host.tick();
        push.run();
        host.tick();
        // The joystick axis and the head button spring back to 0, while the lever keeps 5. The
        // client copy shows the same values.
        assertEquals(List.of(0, 0, 5), List.of(be.module(0).value("x"), be.module(0).value("head/press"), be.module(1).value("lever")));
        assertEquals(List.of(0, 5), List.of(client(POS).module(0).value("x"), client(POS).module(1).value("lever")));
    }

    // ---------------------------------------------------------------- 8. the console screen

    @Test
    void sneakClickOpensTheModuleMenuForOneModuleElseTheConsoleScreen() {
        ConsoleBlockEntity be = place(POS);
        // The sneaking client player gets the no_modules message from a console with nothing
        // mounted.
        host.player.setShiftKeyDown(true);
        use(host, host.player, POS, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        assertEquals(Component.translatable("message.aeroworks.console.no_modules"), host.player.messages.getLast());

        use(be, at(be, 0, null), module(JOYSTICK));
        // The server player is aimed too, because the server handles the click using its own
        // player's look.
        aim(sp, host.player.getEyePosition(), Vec3.atCenterOf(POS));
        use(host, host.player, POS, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        // With exactly one module, the sneak click opens the ModuleMenu on both the server and the
        // client.
        assertInstanceOf(ModuleMenu.class, sp.containerMenu);
        assertInstanceOf(ModuleMenu.class, host.player.containerMenu);
        // The menu is closed first, so the next click is not made with a menu open.
        host.closeMenu();

        use(be, at(be, 0, "head"), module(BUTTON));
        use(host, host.player, POS, Vec3.atCenterOf(POS), ItemStack.EMPTY);
        // With a head added there are two modules, so the same click opens the ConsoleScreen
        // instead.
        assertInstanceOf(ConsoleScreen.class, host.minecraft.screen);
    }

    // ---------------------------------------------------------------- 9. the console item keeps its modules

    static void assertKeeps(ItemStack console) {
        // The contents component keeps socket 0's module as a stack, with its head stored as a
        // submodule of that stack.
        ControllerContents contents = console.get(AeroworksDataComponents.CONTROLLER_CONTENTS.get());
        assertEquals(JOYSTICK, ModuleItem.typeOf(contents.module(0)));
        assertEquals(BUTTON, ModuleItem.typeOf(ModuleItem.submodulesOf(contents.module(0)).heads().get("head")));
    }

    /**
     * Builds the console that assertKeeps expects: a joystick on socket 0 with a button on its
     * head.
     */
    ConsoleBlockEntity equipped(BlockPos pos) {
        ConsoleBlockEntity be = place(pos);
        use(be, at(be, 0, null), module(JOYSTICK));
        use(be, at(be, 0, "head"), module(BUTTON));
        return be;
    }

    @Test
    void consoleItemKeepsItsModulesThroughPickCreativeBreakAndSneakWrench() {
        equipped(POS);
        // The pick-block clone stack carries the contents.
        ItemStack picked = desk.getCloneItemStack(host.serverLevel, POS, host.serverLevel.getBlockState(POS));
        assertKeeps(picked);

        sp.setCreative(true);
        // A creative break still drops the console item with its modules.
        host.breakBlock(sp, POS);
        assertTrue(host.serverLevel.isEmptyBlock(POS));
        ItemEntity drop = host.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).getFirst();
        assertKeeps(drop.getItem());

        // Placing that dropped item rebuilds the joystick and its head on the server, and they
        // sync to the client.
        ConsoleBlockEntity placed = place(host, drop.getItem(), POS.offset(3, 0, 0), false);
        assertEquals(JOYSTICK, placed.module(0).type());
        assertEquals(BUTTON, placed.module(0).heads().get("head").type());
        assertEquals(JOYSTICK, client(POS.offset(3, 0, 0)).module(0).type());

        sp.setShiftKeyDown(true);
        // A sneak click with the wrench picks the console up into the inventory with its contents.
        use(placed, Vec3.atCenterOf(POS.offset(3, 0, 0)), new ItemStack(AllItems.WRENCH.get()));
        assertTrue(host.serverLevel.isEmptyBlock(POS.offset(3, 0, 0)));
        assertKeeps(find(sp, desk.asItem()));
    }

    @Test
    void modulesSurviveSaveLoadCodecsSchematicsAndSurvivalLoot() throws Exception {
        ConsoleBlockEntity be = equipped(POS);
        var registries = host.serverLevel.registryAccess();
        BlockState state = host.serverLevel.getBlockState(POS);
        ConsoleBlockEntity loaded = AeroworksBlockEntityTypes.CONSOLE.get().create(POS, state);
        // A full save loaded into a fresh block entity restores both the head and the module
        // config.
        loaded.loadWithComponents(be.saveWithFullMetadata(registries), registries);
        assertEquals(BUTTON, loaded.module(0).heads().get("head").type());
        assertEquals(be.module(0).config(), loaded.module(0).config());

        ItemStack picked = desk.getCloneItemStack(host.serverLevel, POS, state);
        // The clone stack survives an item save and parse with its contents intact.
        assertKeeps(ItemStack.parse(registries, picked.save(registries)).orElseThrow());

        List<Item> required = ((ConsoleBlock) desk).getRequiredItems(state, be).getRequiredItems().stream()
                .map(r -> r.stack().getItem()).toList();
        // Required items list the desk first, then each module in mount order, the head after its
        // parent.
        assertEquals(List.of(desk.asItem(), ModuleItem.byType(JOYSTICK), ModuleItem.byType(BUTTON)), required);

        // A break in survival mode drops the console item with its modules too.
        host.breakBlock(sp, POS);
        assertKeeps(host.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).getFirst().getItem());

        // A survival sneak-wrench gives the block's drops: the console item holding its modules.
        BlockPos wrenched = POS.offset(3, 0, 0);
        equipped(wrenched);
        sp.setShiftKeyDown(true);
        use(host, sp, wrenched, Vec3.atCenterOf(wrenched), new ItemStack(AllItems.WRENCH.get()));
        assertTrue(host.serverLevel.isEmptyBlock(wrenched));
        // A survival sneak-wrench gives exactly one desk item, and that item holds the modules.
        assertEquals(1, find(sp, desk.asItem()).getCount());
        assertKeeps(find(sp, desk.asItem()));
    }

    @Test
    void placedItemKeepsOnlyModulesThatFitTheirSockets() {
        ItemStack item = new ItemStack(desk);
        // Puts a pedal at socket 0, which accepts no pedal, and a joystick at socket 1.
        item.set(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY
                .with(0, module(AeroworksModuleTypes.PEDAL)).with(1, module(JOYSTICK)));
        ConsoleBlockEntity be = place(host, item, POS, false);
        // When placed, the pedal that does not fit is dropped from the contents, while the
        // joystick is mounted with its channels built.
        assertNull(be.module(0));
        assertEquals(JOYSTICK, be.module(1).type());
        assertNotNull(be.module(1).channel("x"));
    }
}
