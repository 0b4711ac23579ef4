/*
 * Starts the mod: the constructor runs the registration classes in a fixed order, then joins the
 * registrate, data components, recipe serializers, packet handlers and the common config to the
 * mod bus. It also clears console sessions when a level unloads, freezes the module and socket
 * type registries at common setup and adds the language provider when data is gathered. On a
 * client, the nested Client class wires game-bus handlers, key mappings, shaders, the HUD layer,
 * block entity visuals, tooltips, item renderers, wrapped models and block colors. The static
 * registrate is shared state that every registration class reaches through getRegistrate.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.ControlSummaryTooltip;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleControlClient;
import com.valneren.aeroworks.content.controls.console.ConsoleDeskOutlineRenderer;
import com.valneren.aeroworks.content.controls.console.ConsoleHudOverlay;
import com.valneren.aeroworks.content.controls.console.ConsoleItemRenderer;
import com.valneren.aeroworks.content.controls.console.ConsoleVisual;
import com.valneren.aeroworks.content.controls.console.CopycatControlStandBlock;
import com.valneren.aeroworks.content.controls.console.DeskSkin;
import com.valneren.aeroworks.content.controls.console.DeskSkinModel;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleItemRenderer;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.valneren.aeroworks.content.controls.socket.SocketPlacementClient;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;
import com.valneren.aeroworks.content.servo.MechanicalServoVisual;
import com.valneren.aeroworks.content.servo.StepperServoVisual;
import com.valneren.aeroworks.foundation.data.AeroworksLangProvider;
import com.valneren.aeroworks.foundation.ponder.AeroworksPonderPlugin;
import com.simibubi.create.foundation.item.TooltipModifier;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.SimpleCustomRenderer;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The mod's start: creates the registrate, loads the registration classes in their needed order
 * and joins every registration point to the mod and game event buses.
 */
@Mod(Aeroworks.ID)
public final class Aeroworks {

    /**
     * The mod id; it is also the namespace of the HUD layer's resource location and the name the
     * registrate is created under.
     */
    public static final String ID = "aeroworks";

    /**
     * Created during class initialisation, before the constructor's first line runs, so
     * getRegistrate already returns it while the registration classes are loaded.
     */
    private static final AeroworksRegistrate REGISTRATE = AeroworksRegistrate.create(ID);

    public Aeroworks(IEventBus modEventBus, ModContainer container) {
        // Socket types before the module types that fit them, blocks before the consoles' block
        // entity type, which snapshots every console block.
        AeroworksSocketTypes.register();
        AeroworksModuleTypes.register();
        AeroworksBlocks.register();
        AeroworksConsoles.register();
        AeroworksBlockEntityTypes.register();
        AeroworksMenuTypes.register();

        // Hands the mod bus to the registrate, so the entries queued by the register calls above
        // are registered when the bus fires its registry events.
        REGISTRATE.registerEventListeners(modEventBus);
        AeroworksDataComponents.register(modEventBus);
        AeroworksRecipeSerializers.register(modEventBus);
        // Registering the class rather than an instance subscribes its static event handler
        // methods.
        modEventBus.register(AeroworksPackets.class);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // The unload event carries a LevelAccessor; only a real Level is passed on, and other
        // accessors are ignored.
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            if (event.getLevel() instanceof Level level) ConsoleBlockEntity.clearSessionsForLevel(level);
        });

        // Other mods add their module and socket types from their constructors, so the registries
        // close once every mod has been constructed.
        modEventBus.addListener((FMLCommonSetupEvent event) -> {
            ModuleTypes.freeze();
            SocketTypes.freeze();
        });
        // The language provider runs only when the data run includes client data, since
        // includeClient is passed as the provider's run flag.
        modEventBus.addListener((GatherDataEvent event) -> event.getGenerator().addProvider(
                event.includeClient(), new AeroworksLangProvider(event.getGenerator().getPackOutput())));

        if (FMLEnvironment.dist.isClient()) Client.register(modEventBus);
    }

    public static AeroworksRegistrate getRegistrate() {
        return REGISTRATE;
    }

    /** Client-only wiring, in its own class so a server never loads the client classes it names. */
    private static final class Client {

        /**
         * Handler classes go on the game bus, while the registration listeners go on the mod bus;
         * for each method reference, addListener takes the event type from the method's parameter.
         */
        private static void register(IEventBus modEventBus) {
            NeoForge.EVENT_BUS.register(ConsoleControlClient.class);
            NeoForge.EVENT_BUS.register(SocketPlacementClient.class);
            NeoForge.EVENT_BUS.register(ConsoleDeskOutlineRenderer.class);

            modEventBus.addListener(AeroworksKeys::register);
            modEventBus.addListener(AeroworksShaders::register);
            // The console HUD is drawn directly above the vanilla hotbar layer under the id
            // console_hud.
            modEventBus.addListener((RegisterGuiLayersEvent event) -> event.registerAbove(VanillaGuiLayers.HOTBAR,
                    ResourceLocation.fromNamespaceAndPath(ID, "console_hud"), new ConsoleHudOverlay()));
            modEventBus.addListener(Client::setup);
            modEventBus.addListener(Client::registerItemRenderers);
            modEventBus.addListener(Client::wrapModels);
            modEventBus.addListener(Client::registerBlockColors);
            // Runs during mod construction, well before model loading, so the servo partials exist
            // when models are gathered.
            AeroworksPartialModels.init();
        }

        /**
         * Builds the Flywheel visualizers, attaches tooltip modifiers, and adds the Ponder plugin
         * once client setup fires.
         */
        private static void setup(FMLClientSetupEvent event) {
            // Module types are frozen by now, so every part model gets its partial.
            ModulePartials.init();
            // skipVanillaRender returning false for every instance keeps each block entity's
            // ordinary renderer running alongside its Flywheel visual.
            SimpleBlockEntityVisualizer.builder(AeroworksBlockEntityTypes.CONSOLE.get())
                    .factory(ConsoleVisual::new).skipVanillaRender(be -> false).apply();
            // The joystick shares the console's visual type.
            SimpleBlockEntityVisualizer.builder(AeroworksBlockEntityTypes.JOYSTICK.get())
                    .factory(ConsoleVisual::new).skipVanillaRender(be -> false).apply();
            SimpleBlockEntityVisualizer.builder(AeroworksBlockEntityTypes.MECHANICAL_SERVO.get())
                    .factory(MechanicalServoVisual::new).skipVanillaRender(be -> false).apply();
            SimpleBlockEntityVisualizer.builder(AeroworksBlockEntityTypes.STEPPER_SERVO.get())
                    .factory(StepperServoVisual::new).skipVanillaRender(be -> false).apply();
            // Every registered item is offered to ControlSummaryTooltip; items for which it
            // returns null get no modifier.
            for (Item item : BuiltInRegistries.ITEM) {
                TooltipModifier modifier = ControlSummaryTooltip.create(item);
                if (modifier != null) TooltipModifier.REGISTRY.register(item, modifier);
            }
            PonderIndex.addPlugin(new AeroworksPonderPlugin());
        }

        /**
         * Module items get the module renderer; every other item from customRenderedItems, that
         * is, each console's block item, gets the console renderer.
         */
        private static void registerItemRenderers(RegisterClientExtensionsEvent event) {
            for (Item item : customRenderedItems())
                event.registerItem(SimpleCustomRenderer.create(item,
                        item instanceof ModuleItem ? new ModuleItemRenderer() : new ConsoleItemRenderer()), item);
        }

        /** Module items and console items draw through their renderers; the copycat consoles draw their skin. */
        private static void wrapModels(ModelEvent.ModifyBakingResult event) {
            // Each item's inventory model is wrapped so the custom renderer can draw it;
            // computeIfPresent leaves an item whose model did not bake without an entry.
            for (Item item : customRenderedItems())
                event.getModels().computeIfPresent(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(item)),
                        (location, model) -> new CustomRenderedItemModel(model));
            for (BlockEntry<ConsoleBlock> entry : copycatConsoles()) {
                // The stand and the desk share DeskSkinModel and differ only by this flag.
                boolean stand = entry.get() instanceof CopycatControlStandBlock;
                // Every possible state is wrapped, so the skin applies whatever the block's
                // property values are.
                for (BlockState state : entry.get().getStateDefinition().getPossibleStates())
                    event.getModels().computeIfPresent(BlockModelShaper.stateToModelLocation(state),
                            (location, model) -> new DeskSkinModel(model, stand));
            }
        }

        /** Each zone of a copycat console takes the tint of its material. */
        private static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
            // The tint index picks the zone. Without a level or position there is nothing to read,
            // so -1 (no tint) is returned; a zone with no material also gets -1, and otherwise the
            // material block's own color at this position with tint index 0 is used.
            event.register((state, level, pos, tint) -> {
                if (level == null || pos == null) return -1;
                BlockState material = DeskSkin.materialAt(level, pos, DeskSkin.Zone.byTint(tint));
                return material == null ? -1 : event.getBlockColors().getColor(material, level, pos, 0);
            }, copycatConsoles().stream().map(BlockEntry::get).toArray(Block[]::new));
        }

        /**
         * Used by both model wrapping and color registration, so the two always cover the same two
         * blocks.
         */
        private static java.util.List<BlockEntry<ConsoleBlock>> copycatConsoles() {
            return java.util.List.of(AeroworksConsoles.COPYCAT_DESK, AeroworksConsoles.COPYCAT_STAND);
        }

        /**
         * Built fresh on each call: all ModuleItem instances in registry order, then the block
         * item of every console block.
         */
        private static java.util.List<Item> customRenderedItems() {
            java.util.List<Item> items = new java.util.ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM)
                if (item instanceof ModuleItem) items.add(item);
            for (BlockEntry<ConsoleBlock> entry : AeroworksConsoles.blocks()) items.add(entry.get().asItem());
            return items;
        }
    }
}
