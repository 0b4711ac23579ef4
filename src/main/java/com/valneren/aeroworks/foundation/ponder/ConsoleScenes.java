/*
 * Builds Ponder tutorial scenes for a console block. Each public method wraps the given
 * SceneBuilder in a CreateSceneBuilder, reveals parts of the scene's schematic, and scripts text,
 * control hints and world edits, spaced out by idle ticks. The world is changed by rewriting the
 * console block entity's NBT module list rather than by placing items. A strip helper caches the
 * schematic's list in a one-element ListTag array, and setModules, restoreModules or restyleModule
 * later write entries back. Control movement is played by a per-channel instruction, and redstone
 * output is faked by setting an emitter's POWERED state and a nixie tube's strength, so both must
 * be kept in step by hand.
 */
package com.valneren.aeroworks.foundation.ponder;

import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes that explain how control modules are mounted on consoles, how
 * touching consoles form a control deck, and how control inputs become
 * redstone output.
 */
public final class ConsoleScenes {

    /**
     * Keys in the console block entity's NBT: Modules is a list of compound entries, each read
     * here for a Socket int and a Type string, and optionally carrying a Heads entry.
     */
    private static final String MODULES_KEY = "Modules";
    private static final String SOCKET_KEY = "Socket";
    private static final String HEADS_KEY = "Heads";
    private static final String TYPE_KEY = "Type";

    /**
     * Only static scene builders live here, so instances are never needed.
     */
    private ConsoleScenes() {
    }

    /**
     * Starts with an empty console, then rebuilds the module list from the cached copy: socket 0,
     * then sockets 0 and 1, then socket 0 alone to stand for the wrench removal.
     */
    public static void mounting(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_mounting", "Mounting Controls on a Console");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos consolePos = util.grid().at(2, 1, 2);
        Selection console = util.select().position(consolePos);
        Vec3 socketArea = util.vector().topOf(consolePos);
        // A one-element array lets the NBT lambdas store the cached list, since lambdas may only
        // capture effectively final locals; the same slot is shared by the strip and set calls
        // below.
        ListTag[] modules = new ListTag[1];

        // Runs before the console is shown so it appears bare; the schematic's full module list is
        // what gets cached.
        stripModules(builder, console, modules);
        builder.idle(5);

        builder.world().showSection(console, Direction.DOWN);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Consoles provide sockets for mounting Control Modules")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(60);

        // The hint only draws the click; the NBT change follows 7 ticks later so the module
        // appears after the click.
        builder.overlay().showControls(socketArea, Pointing.DOWN, 40)
                .rightClick()
                .withItem(moduleStack(AeroworksModuleTypes.LEVER));
        builder.idle(7);
        // Restores whatever entry the schematic holds with Socket 0; the lever in the hint is
        // display only and does not decide the NBT written.
        setModules(builder, console, modules, 0);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Right-click a socket with a module to mount it")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(60);


        builder.overlay().showControls(socketArea, Pointing.DOWN, 40)
                .rightClick()
                .withItem(moduleStack(AeroworksModuleTypes.BUTTON));
        builder.idle(7);
        // setModules replaces the whole list rather than appending, so socket 0 must be listed
        // again or it would vanish when socket 1 is added.
        setModules(builder, console, modules, 0, 1);
        builder.idle(10);

        builder.overlay().showText(50)
                .text("Several modules can share the same console")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(60);


        builder.overlay().showText(50)
                .text("Smaller modules also fit into larger sockets")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(60);

        builder.overlay().showControls(socketArea, Pointing.DOWN, 40)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        builder.idle(7);
        // Rebuilding from socket 0 alone drops socket 1's entry, which is how the wrench removal
        // is shown.
        setModules(builder, console, modules, 0);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Use a Wrench to remove modules")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(60);

        builder.overlay().showText(50)
                .text("They will keep their settings when removed")
                .placeNearTarget()
                .pointAt(socketArea);
        builder.idle(70);

        builder.markAsFinished();
    }

    /**
     * Leaves the console's schematic NBT untouched and fakes the link outputs with setReceiver as
     * the lever channel moves.
     */
    public static void control(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_control", "Controlling a Console");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos consolePos = util.grid().at(3, 1, 1);
        Selection console = util.select().position(consolePos);
        Vec3 handleArea = util.vector().topOf(consolePos);

        BlockPos red = util.grid().at(3, 1, 2);
        BlockPos green = util.grid().at(1, 1, 2);
        // Each receiver sits one block up and one block further along z from its emitter, e.g. red
        // at (3, 1, 2) pairs with the tube at (3, 2, 3).
        Selection redReceiver = util.select().position(3, 2, 3);
        Selection greenReceiver = util.select().position(1, 2, 3);

        // Spans (0, 1, 2) to (4, 2, 3), covering both emitters and both tubes; it is shown first
        // so the console drops in beside an existing link setup.
        Selection link = util.select().fromTo(0, 1, 2, 4, 2, 3);

        builder.world().showSection(link, Direction.DOWN);
        builder.idle(5);
        builder.world().showSection(console, Direction.DOWN);
        builder.idle(10);

        builder.overlay().showControls(handleArea, Pointing.DOWN, 40).rightClick();
        builder.idle(7);
        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Right-click with an empty hand to take control")
                .placeNearTarget()
                .pointAt(handleArea);
        builder.idle(60);

        // The lever goes from 0 to -15 over 25 ticks; the negative side is tied to the green
        // emitter, which is then set to full strength 15.
        animateChannel(builder, consolePos, "lever", 0, -15, 25);
        builder.idle(25);
        // Receiver output is scripted separately from the animation, so its value is chosen to
        // match the channel's magnitude.
        setReceiver(builder, green, greenReceiver, 15);
        builder.effects().indicateRedstone(green);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Keyboard and mouse inputs will move the mounted controls")
                .placeNearTarget()
                .pointAt(handleArea);
        builder.idle(60);

        builder.overlay().showText(70)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Each direction transmits on its own Redstone Link Frequency")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(green));
        builder.idle(80);

        // Moving from -15 to -7 lowers the green tube to 7, the magnitude of the new channel
        // value.
        animateChannel(builder, consolePos, "lever", -15, -7, 25);
        builder.idle(25);
        setReceiver(builder, green, greenReceiver, 7);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("The transmitted power matches how far the control is moved")
                .placeNearTarget()
                .pointAt(util.vector().topOf(1, 2, 3));
        builder.idle(60);

        // This swing from -7 to 15 lasts 50 ticks; green is cleared after 25 idle ticks and red is
        // set after 25 more, so the two idles add up to the animation length.
        animateChannel(builder, consolePos, "lever", -7, 15, 50);
        builder.idle(25);
        setReceiver(builder, green, greenReceiver, 0);
        builder.idle(25);

        setReceiver(builder, red, redReceiver, 15);
        builder.effects().indicateRedstone(red);
        builder.idle(10);

        builder.overlay().showText(50)
                .text("Moving the opposite way transmits on the second Frequency")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(red));
        builder.idle(60);

        // Returning to 0 clears the red output, leaving both tubes at 0 at the end.
        animateChannel(builder, consolePos, "lever", 15, 0, 25);
        builder.idle(25);
        setReceiver(builder, red, redReceiver, 0);
        builder.idle(10);

        builder.overlay().showText(50)
                .text("Press [Esc] to release control")
                .placeNearTarget()
                .pointAt(handleArea);
        builder.idle(70);

        builder.markAsFinished();
    }

    /**
     * Keeps every module but hides their heads at first, then puts the full cached list back to
     * show the head attached.
     */
    public static void heads(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_heads", "Stacking Control Modules");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos consolePos = util.grid().at(2, 1, 2);
        Selection console = util.select().position(consolePos);
        // Half a block above the console's top face, where a head sits on top of its module.
        Vec3 head = util.vector().topOf(consolePos).add(0, 0.5, 0);
        ListTag[] modules = new ListTag[1];

        // stripHeads fills the cached slot with the full list, heads included, which
        // restoreModules later writes back unchanged.
        stripHeads(builder, console, modules);
        builder.idle(5);

        builder.world().showSection(console, Direction.DOWN);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Some modules provide a small socket of their own")
                .placeNearTarget()
                .pointAt(head);
        builder.idle(60);

        builder.overlay().showControls(head, Pointing.DOWN, 40)
                .rightClick()
                .withItem(moduleStack(AeroworksModuleTypes.BUTTON));
        builder.idle(7);
        restoreModules(builder, console, modules);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Right-click it with a small module to attach a head")
                .placeNearTarget()
                .pointAt(head);
        builder.idle(60);

        // With integer arithmetic range * 3 / 5 is 60 / 5 = 12, so the x channel goes 0 to 12,
        // then 12 to -12 over 40 ticks, then back to 0.
        final int range = 20;
        animateChannel(builder, consolePos, "x", 0, range * 3 / 5, 20);
        builder.idle(30);
        animateChannel(builder, consolePos, "x", range * 3 / 5, -range * 3 / 5, 40);
        
        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Heads will move together with the control beneath them")
                .placeNearTarget()
                .pointAt(head);
        builder.idle(60);
        animateChannel(builder, consolePos, "x", -range * 3 / 5, 0, 20);
        builder.idle(30);

        builder.overlay().showText(50)
                .text("Their inputs work like any other control")
                .placeNearTarget()
                .pointAt(head);
        builder.idle(70);

        builder.markAsFinished();
    }

    /**
     * Three touching consoles along x = 3 at z = 1, 2 and 3 form the deck; the fourth at (1, 1, 2)
     * touches none of them. No NBT is edited here.
     */
    public static void deck(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_deck", "Console Decks");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos left = util.grid().at(3, 1, 1);
        BlockPos right = util.grid().at(3, 1, 3);
        BlockPos separate = util.grid().at(1, 1, 2);

        // Points at the middle console, the block joining left and right.
        Vec3 bridgeArea = util.vector().topOf(util.grid().at(3, 1, 2));

        // Revealed one at a time with 5-tick gaps so the row visibly builds up.
        builder.world().showSection(util.select().position(left), Direction.DOWN);
        builder.idle(5);
        builder.world().showSection(util.select().position(3, 1, 2), Direction.DOWN);
        builder.idle(5);
        builder.world().showSection(util.select().position(right), Direction.DOWN);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("When several consoles touch...")
                .placeNearTarget()
                .pointAt(bridgeArea);
        builder.idle(60);

        builder.overlay().showControls(util.vector().topOf(right), Pointing.DOWN, 40).rightClick();
        builder.idle(7);
        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("...they can be controlled together")
                .placeNearTarget()
                .pointAt(bridgeArea);
        // No idle separates these two calls: the lever on the left goes to -15 while the y channel
        // on the right goes to 12, both over 25 ticks, so one click drives both consoles.
        animateChannel(builder, left, "lever", 0, -15, 25);
        animateChannel(builder, right, "y", 0, 12, 25);
        builder.idle(60);

        // Both channels return to 0 before the separate console is shown.
        animateChannel(builder, left, "lever", -15, 0, 25);
        animateChannel(builder, right, "y", 12, 0, 25);
        builder.idle(25);

        builder.world().showSection(util.select().position(separate), Direction.DOWN);
        builder.idle(10);
        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Consoles placed apart will remain separate stations")
                .placeNearTarget()
                .pointAt(util.vector().topOf(separate));
        builder.idle(60);

        builder.overlay().showText(50)
                .text("Only one player can control a deck at a time")
                .placeNearTarget()
                .pointAt(bridgeArea);
        builder.idle(70);

        builder.markAsFinished();
    }

    /**
     * Uses overlays only; the console is shown as the schematic has it.
     */
    public static void configure(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_configure", "Configuring Console Controls");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos consolePos = util.grid().at(2, 1, 2);
        Selection console = util.select().position(consolePos);
        Vec3 modules = util.vector().topOf(consolePos);

        builder.world().showSection(console, Direction.DOWN);
        builder.idle(10);

        builder.overlay().showControls(modules, Pointing.DOWN, 40)
                .rightClick()
                .whileSneaking();
        builder.idle(7);
        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Right-click while Sneaking to open its configuration")
                .placeNearTarget()
                .pointAt(modules);
        builder.idle(60);

        builder.overlay().showText(70)
                .text("Key binds, Frequencies and other options are set per control")
                .placeNearTarget()
                .pointAt(modules);
        builder.idle(80);

        // Vec3.add returns a new vector, so modules itself stays on the top face; one block above
        // it stands for clicking the air.
        builder.overlay().showControls(modules.add(0, 1, 0), Pointing.DOWN, 40)
                .rightClick()
                .whileSneaking()
                .withItem(moduleStack(AeroworksModuleTypes.LEVER));
        builder.idle(7);
        builder.overlay().showText(70)
                .attachKeyFrame()
                .text("To configure a held module, right-click the air while Sneaking")
                .placeNearTarget()
                .pointAt(modules.add(0, 1, 0));
        builder.idle(80);

        builder.markAsFinished();
    }

    /**
     * Restyles a mounted joystick with a style material and back, and points out
     * that a crafting recipe does the same for module items.
     */
    public static void restyle(SceneBuilder scene, SceneBuildingUtil util) {
        // Swaps the mounted joystick's Type between the two joystick types; the other entry keys
        // are left alone, which is why settings survive.
        CreateSceneBuilder builder = new CreateSceneBuilder(scene);
        builder.title("console_restyle", "Module Styles");
        builder.configureBasePlate(0, 0, 5);
        builder.showBasePlate();

        BlockPos desk = util.grid().at(2, 1, 2);
        Selection console = util.select().position(desk);
        // Half a block above the top face, where the mounted joystick's handle is.
        Vec3 joystick = util.vector().topOf(desk).add(0, 0.5, 0);

        builder.world().showSection(console, Direction.DOWN);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Some modules come in more than one style")
                .placeNearTarget()
                .pointAt(joystick);
        builder.idle(60);

        // As in heads, range * 3 / 5 gives 12, so the restyled joystick moves 0 to 12 and back.
        final int range = 20;
        builder.overlay().showControls(joystick, Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(Items.COPPER_INGOT));
        builder.idle(7);
        // Every entry whose Type equals the plain joystick's id is renamed to the copper
        // joystick's id.
        restyleModule(builder, console, AeroworksModuleTypes.JOYSTICK, AeroworksModuleTypes.COPPER_JOYSTICK);
        builder.idle(10);

        builder.overlay().showText(50)
                .attachKeyFrame()
                .text("Right-click a mounted module with a style material to restyle it")
                .placeNearTarget()
                .pointAt(joystick);
        builder.idle(60);

        animateChannel(builder, desk, "x", 0, range * 3 / 5, 20);
        builder.idle(20);
        animateChannel(builder, desk, "x", range * 3 / 5, 0, 20);

        builder.overlay().showText(50)
                .text("The restyled module keeps its settings")
                .placeNearTarget()
                .pointAt(joystick);
        builder.idle(70);

        builder.overlay().showControls(joystick, Pointing.DOWN, 40)
                .rightClick()
                .withItem(AllItems.ANDESITE_ALLOY.asStack());
        builder.idle(7);
        // The reverse swap turns the copper joystick back into the plain one.
        restyleModule(builder, console, AeroworksModuleTypes.COPPER_JOYSTICK, AeroworksModuleTypes.JOYSTICK);
        builder.idle(40);

        builder.overlay().showText(60)
                .text("A crafting recipe applies the same change to a module item")
                .placeNearTarget()
                .pointAt(joystick);
        builder.idle(70);

        builder.markAsFinished();
    }

    /**
     * ModuleItem.byType may give null; the empty stack is then used so the hint simply shows no
     * item.
     */
    private static ItemStack moduleStack(ModuleType type) {
        ModuleItem item = ModuleItem.byType(type);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static void animateChannel(CreateSceneBuilder scene, BlockPos consolePos, String channel,
                                       int from, int to, int ticks) {
        // Wraps the custom instruction so a channel name, start and end values and a duration can
        // be queued in one call.
        scene.addInstruction(new AnimateConsoleChannelInstruction(consolePos, channel, from, to, ticks));
    }

    /**
     * Any strength above 0 sets the emitter's POWERED state to true, and 0 sets it to false. The
     * tube's RedstoneStrength is written directly, so the value shown is whatever the caller
     * passes, e.g. 7 after the lever moves to -7.
     */
    private static void setReceiver(CreateSceneBuilder scene, BlockPos emitter, Selection receiver, int strength) {
        scene.world().modifyBlock(emitter,
                state -> state.setValue(BlockStateProperties.POWERED, strength > 0), false);
        scene.world().modifyBlockEntityNBT(receiver, NixieTubeBlockEntity.class,
                tag -> tag.putInt("RedstoneStrength", strength));
    }

    /**
     * saved[0] is filled inside the NBT lambda, so it holds data only once this step has run in
     * the scene; later steps that read it must be queued after it.
     */
    private static void stripModules(CreateSceneBuilder scene, Selection console, ListTag[] saved) {
        scene.world().modifyBlockEntityNBT(console, ConsoleBlockEntity.class, tag -> {
            // The scene's schematic still holds every module here; a copy is kept in saved[0] so
            // setModules and restoreModules can bring sockets back in later steps, and TAG_COMPOUND is the
            // NBT tag id for compound entries, so any other entry type is skipped.
            saved[0] = tag.getList(MODULES_KEY, Tag.TAG_COMPOUND).copy();
            // An empty list replaces the modules so the console shows bare sockets.
            tag.put(MODULES_KEY, new ListTag());
        });
    }

    /**
     * Unlike stripModules, keeps every module entry and removes only its Heads key.
     */
    private static void stripHeads(CreateSceneBuilder scene, Selection console, ListTag[] saved) {
        scene.world().modifyBlockEntityNBT(console, ConsoleBlockEntity.class, tag -> {
            saved[0] = tag.getList(MODULES_KEY, Tag.TAG_COMPOUND).copy();
            ListTag stripped = new ListTag();
            // The cast is sound because getList with TAG_COMPOUND yields only compound entries.
            for (Tag module : saved[0]) {
                // Each entry is copied before Heads is removed so saved[0] still keeps every head
                // for restoreModules.
                CompoundTag copy = ((CompoundTag) module).copy();
                copy.remove(HEADS_KEY);
                stripped.add(copy);
            }
            tag.put(MODULES_KEY, stripped);
        });
    }

    /**
     * Writes a fresh copy so later edits to the block entity's tag cannot change the cache; if no
     * strip step has filled saved[0], the tag is left as it is.
     */
    private static void restoreModules(CreateSceneBuilder scene, Selection console, ListTag[] saved) {
        scene.world().modifyBlockEntityNBT(console, ConsoleBlockEntity.class, tag -> {
            if (saved[0] != null) {
                tag.put(MODULES_KEY, saved[0].copy());
            }
        });
    }

    /**
     * Ids are compared as strings, since Type is stored as a string; entries of any other type are
     * not touched.
     */
    private static void restyleModule(CreateSceneBuilder scene, Selection console,
                                      ModuleType from,
                                      ModuleType to) {
        scene.world().modifyBlockEntityNBT(console, ConsoleBlockEntity.class, tag -> {
            // getList gives back the tag's own list, so the loop edits the entries in place; if
            // the key is missing or holds another type, a new empty list comes back instead.
            ListTag modules = tag.getList(MODULES_KEY, Tag.TAG_COMPOUND);
            for (Tag module : modules) {
                CompoundTag entry = (CompoundTag) module;
                if (entry.getString(TYPE_KEY).equals(ModuleTypes.idOf(from).toString())) {
                    entry.putString(TYPE_KEY, ModuleTypes.idOf(to).toString());
                }
            }
            // Putting the list back makes the key exist even when getList had to return a new
            // empty list.
            tag.put(MODULES_KEY, modules);
        });
    }

    /**
     * Rebuilds the list from cached entries whose Socket is among the given numbers, keeping the
     * cache's order rather than the argument order. For example, a cache holding sockets 0, 1 and
     * 2 with sockets (0, 1) yields entries 0 and 1. A socket number passed twice adds its entry
     * twice, entries without Socket read as 0, and a null cache writes an empty list.
     */
    private static void setModules(CreateSceneBuilder scene, Selection console, ListTag[] saved, int... sockets) {
        scene.world().modifyBlockEntityNBT(console, ConsoleBlockEntity.class, tag -> {
            ListTag modules = new ListTag();
            if (saved[0] != null) {
                for (Tag module : saved[0]) {
                    CompoundTag entry = (CompoundTag) module;
                    for (int socket : sockets) {
                        if (entry.getInt(SOCKET_KEY) == socket) {
                            // Each match is copied so later edits to the block entity cannot
                            // change the cache used by the next call.
                            modules.add(entry.copy());
                        }
                    }
                }
            }
            tag.put(MODULES_KEY, modules);
        });
    }
}
