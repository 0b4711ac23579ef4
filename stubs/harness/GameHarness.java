// Stand-in for the game host (NeoForge loader + Minecraft): starts a mod, fires its registration/setup events, and runs a server and a client level with one player each.
package harness;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class GameHarness {
    /** Registries fired first, in this order; every other registry follows. */
    public static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.BLOCK,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.DATA_COMPONENT_TYPE,
            Registries.RECIPE_SERIALIZER);

    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");

    private static GameHarness current;

    public final Class<?> modClass;
    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final Minecraft minecraft = Minecraft.getInstance();
    /** The world; replaced by resetWorld() (and by a repeated start()). */
    public ServerLevel serverLevel;
    public ClientLevel clientLevel;
    public ServerPlayer serverPlayer;
    public LocalPlayer player;

    /** What the mod registered. */
    public final List<PayloadRegistrar.Registration<?>> payloads = new ArrayList<>();
    /** Client-to-server payloads other loaded mods register themselves (Drive By Sable's hub keys). */
    public final List<PayloadRegistrar.Registration<?>> otherModPayloads = new ArrayList<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<RegisterGuiLayersEvent.Entry> guiLayers = new ArrayList<>();
    public final List<RegisterShadersEvent.Registration> shaders = new ArrayList<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    public final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
    public final Map<ModelResourceLocation, BakedModel> bakedModels = new LinkedHashMap<>();

    /** Every payload the client sent, in order (delivered or not: payloads without a registered handler are only kept here). */
    public final List<CustomPacketPayload> sentPayloads = new ArrayList<>();
    /** The mod's recipe JSON files (data/<ns>/recipe/...), by recipe id; loaded into each server level's RecipeManager. */
    public final Map<ResourceLocation, JsonElement> recipeFiles = new LinkedHashMap<>();
    /** Layers drawn by the last renderFrame() (those not cancelled by RenderGuiLayerEvent.Pre). */
    public final List<ResourceLocation> drawnGuiLayers = new ArrayList<>();

    private GameHarness(Class<?> modClass) {
        this.modClass = modClass;
        FMLEnvironment.dist = Dist.CLIENT;
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        modId = annotation.value();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(modId, modBus);

        // The game has every vanilla and Create item registered before a mod is constructed.
        for (Class<?> holder : List.of(net.minecraft.world.item.Items.class, com.simibubi.create.AllItems.class)) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        registerSubscribers(modClass);
        mod = construct(modClass);

        fireRegisterEvents();
        modBus.post(new RegisterPayloadHandlersEvent()).registrations().forEach(payloads::add);
        if (ModList.get().isLoaded("drivebysable"))
            new PayloadRegistrar("1", otherModPayloads).playToServer(edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket.TYPE,
                    edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket.STREAM_CODEC,
                    edn.lakeopossmc.drivebysable.network.CableTypewriterHubKeyPacket::handleOnServer);
        loadConfigs();
        postSetup(new FMLCommonSetupEvent());
        postSetup(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new RegisterShadersEvent(ResourceProvider.CLASSPATH, shaders));
        shaders.forEach(s -> s.onLoaded().accept(s.shader()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(blockEntityRenderers));
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        bakeModels();
        PonderIndex.registerAll();
        readRecipeFiles();

        PacketDistributor.toServerHook = this::deliverToServer;
        ServerPlayer.menuOpenListener = this::openClientMenu;
        LocalPlayer.containerCloseListener = p -> serverPlayer.closeContainer();
        joinWorld();
        current = this;
    }

    /** One server level and one client level, one player on each side with the same id. */
    private void joinWorld() {
        serverLevel = new ServerLevel();
        serverLevel.getRecipeManager().load(recipeFiles);
        clientLevel = new ClientLevel();
        serverPlayer = new ServerPlayer(serverLevel, PLAYER_UUID, "Player");
        player = new LocalPlayer(clientLevel, PLAYER_UUID, "Player");
        serverLevel.addPlayer(serverPlayer);
        clientLevel.addPlayer(player);
        minecraft.level = clientLevel;
        minecraft.player = player;
        minecraft.hitResult = null;
        minecraft.setScreen(null);
        serverLevel.blockUpdateListener = this::syncBlock;

        NeoForge.EVENT_BUS.post(new LevelEvent.Load(serverLevel));
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(clientLevel));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Leaves the world (logout, level unload) and joins a fresh one; what the mod registered stays. */
    public void resetWorld() {
        logout();
        unloadLevels();
        KeyMapping.releaseAll();
        sentPayloads.clear();
        drawnGuiLayers.clear();
        joinWorld();
    }

    /**
     * Starts the mod (the class annotated with @Mod) with the mods of ModList.DEFAULT_MODS loaded. A mod loads once per
     * JVM (registries are global, as in the game): starting it again returns the same harness with a fresh world.
     */
    public static GameHarness start(Class<?> modClass) {
        if (current == null) return new GameHarness(modClass);
        if (current.modClass != modClass) throw new IllegalStateException("Mod " + current.modId + " is already loaded in this JVM");
        current.resetWorld();
        return current;
    }

    /** Like start(modClass), with exactly these mod ids counted as loaded (the mod's own id is always added). */
    public static GameHarness start(Class<?> modClass, Set<String> loadedModIds) {
        Set<String> ids = new LinkedHashSet<>(loadedModIds);
        ids.add(modClass.getAnnotation(Mod.class).value());
        ModList.get().setLoaded(ids);
        return start(modClass);
    }

    /** The harness started last. */
    public static GameHarness current() {
        return current;
    }

    // ---------------------------------------------------------------- start-up

    private Object construct(Class<?> modClass) {
        try {
            for (Class<?>[] signature : List.of(new Class<?>[] {IEventBus.class, ModContainer.class},
                    new Class<?>[] {ModContainer.class, IEventBus.class}, new Class<?>[] {IEventBus.class},
                    new Class<?>[] {ModContainer.class}, new Class<?>[0])) {
                Constructor<?> ctor;
                try {
                    ctor = modClass.getDeclaredConstructor(signature);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                ctor.setAccessible(true);
                Object[] args = Arrays.stream(signature).map(t -> t == IEventBus.class ? modBus : container).toArray();
                return ctor.newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalStateException(modClass + " has no (IEventBus, ModContainer), (IEventBus) or () constructor");
    }

    /** Registers the mod's @EventBusSubscriber classes (same package tree as the @Mod class) on their bus. */
    private void registerSubscribers(Class<?> modClass) {
        String root = modClass.getPackageName();
        for (String name : classNamesUnder(modClass, root)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, modClass.getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub == null || (!sub.modid().isEmpty() && !sub.modid().equals(modId))) continue;
            if (!Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
        }
    }

    private static List<String> classNamesUnder(Class<?> anchor, String packageName) {
        List<String> names = new ArrayList<>();
        String prefix = packageName.replace('.', '/');
        try {
            Path location = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                Path dir = location.resolve(prefix);
                if (!Files.isDirectory(dir)) return names;
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(
                            location.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(prefix) && n.endsWith(".class"))
                            .forEach(n -> names.add(n.replace('/', '.').replaceAll("\\.class$", "")));
                }
            }
        } catch (IOException | URISyntaxException | SecurityException | NullPointerException e) {
            // no scannable code source: nothing to register
        }
        return names;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fireRegisterEvents() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(REGISTRY_ORDER);
        for (ResourceLocation id : new ArrayList<>(BuiltInRegistries.REGISTRY.keySet())) {
            ResourceKey<? extends Registry<?>> key = ResourceKey.createRegistryKey(id);
            if (!order.contains(key)) order.add(key);
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = BuiltInRegistries.lookup((ResourceKey) key);
            if (registry != null) modBus.post(new RegisterEvent(key, registry));
        }
    }

    private void loadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            // Every config value stays at its default here, since the spec is loaded from an empty
            // map; the game reads each config file from disk instead.
            config.getSpec().load(Map.of());
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    private void postSetup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    /** Gives every item and block state a (do-nothing) baked model, lets the mod wrap them, then installs the result. */
    private void bakeModels() {
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet())
            bakedModels.put(ModelResourceLocation.inventory(id), BakedModel.EMPTY);
        for (Block block : BuiltInRegistries.BLOCK)
            for (BlockState state : block.getStateDefinition().getPossibleStates())
                bakedModels.put(net.minecraft.client.renderer.block.BlockModelShaper.stateToModelLocation(state), BakedModel.EMPTY);
        for (ModelResourceLocation extra : additionalModels) bakedModels.putIfAbsent(extra, BakedModel.EMPTY);
        modBus.post(new ModelEvent.ModifyBakingResult(bakedModels));
        minecraft.getModelManager().setModels(bakedModels);
        for (dev.engine_room.flywheel.lib.model.baked.PartialModel partial : dev.engine_room.flywheel.lib.model.baked.PartialModel.ALL)
            partial.set(bakeModelJson(partial.modelLocation()));
    }

    /**
     * Bakes assets/<ns>/models/<path>.json (following "parent" until one has "elements") into one quad per element face,
     * positions only (block units); the missing model when there is no such file.
     */
    private BakedModel bakeModelJson(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json";
        try (var in = modClass.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return minecraft.getModelManager().getMissingModel();
            var json = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject();
            if (!json.has("elements") && json.has("parent")) return bakeModelJson(ResourceLocation.parse(json.get("parent").getAsString()));
            List<net.minecraft.client.renderer.block.model.BakedQuad> quads = new ArrayList<>();
            for (JsonElement element : json.has("elements") ? json.getAsJsonArray("elements") : new com.google.gson.JsonArray()) {
                float[] from = new float[3], to = new float[3];
                for (int i = 0; i < 3; i++) {
                    from[i] = element.getAsJsonObject().getAsJsonArray("from").get(i).getAsFloat() / 16f;
                    to[i] = element.getAsJsonObject().getAsJsonArray("to").get(i).getAsFloat() / 16f;
                }
                // All six faces of every element are baked, even those its "faces" leaves out, and
                // with no UVs or texture; the game bakes only the listed faces.
                for (net.minecraft.core.Direction face : net.minecraft.core.Direction.values()) {
                    int[] data = new int[32];
                    for (int v = 0; v < 4; v++) {
                        // The face's four corners: fixed on its own axis, walking the other two.
                        float[] corner = new float[3];
                        int axis = face.getAxis().ordinal(), a = (axis + 1) % 3, b = (axis + 2) % 3;
                        corner[axis] = face.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE ? to[axis] : from[axis];
                        corner[a] = v == 0 || v == 3 ? from[a] : to[a];
                        corner[b] = v < 2 ? from[b] : to[b];
                        for (int i = 0; i < 3; i++) data[v * 8 + i] = Float.floatToRawIntBits(corner[i]);
                    }
                    quads.add(new net.minecraft.client.renderer.block.model.BakedQuad(data, -1, face, null, true));
                }
            }
            return new BakedModel() {
                @Override
                public List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(BlockState state,
                        net.minecraft.core.Direction side, net.minecraft.util.RandomSource rand) {
                    // Every quad comes back for the null side, including faces with a "cullface",
                    // which the game returns under that side instead.
                    return side == null ? quads : List.of();
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException("Reading model " + path + " failed", e);
        }
    }

    // ---------------------------------------------------------------- client -> server

    private void deliverToServer(CustomPacketPayload payload) {
        sentPayloads.add(payload);
        for (PayloadRegistrar.Registration<?> registration : (Iterable<PayloadRegistrar.Registration<?>>) Stream.concat(payloads.stream(), otherModPayloads.stream())::iterator) {
            if (registration.type().id().equals(payload.type().id())) {
                if (registration.direction() == PayloadRegistrar.Direction.TO_CLIENT)
                    throw new IllegalStateException("Payload " + payload.type().id() + " is registered client-bound only");
                deliver(registration, payload);
                return;
            }
        }
    }

    /** Sends the payload through its stream codec (encode, then decode a fresh copy) and runs the handler on the server. */
    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverLevel.registryAccess());
        registration.codec().encode(buf, (T) payload);
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() != 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return serverPlayer;
            }
        });
    }

    // ---------------------------------------------------------------- server -> client

    /** Mirrors a changed server block on the client: its state, and its block entity's update tag. */
    private void syncBlock(BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        if (clientLevel.getBlockState(pos) != state)
            clientLevel.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        if (!state.hasBlockEntity()) return;
        BlockEntity serverBe = serverLevel.getBlockEntity(pos);
        BlockEntity clientBe = clientLevel.getBlockEntity(pos);
        if (serverBe == null || clientBe == null) return;
        CompoundTag tag = serverBe.getUpdateTag(serverLevel.registryAccess());
        clientBe.handleUpdateTag(tag, clientLevel.registryAccess());
    }

    /** Opens the client half of a menu the server opened: client menu from the extra data, then its screen. */
    private void openClientMenu(ServerPlayer sp, AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extra) {
        if (player.containerMenu != player.inventoryMenu) player.clientSideCloseContainer();
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extra);
        player.containerMenu = clientMenu;
        Screen screen = MenuScreens.create(clientMenu, player.getInventory(), title);
        if (screen != null) minecraft.setScreen(screen);
    }

    // ---------------------------------------------------------------- running

    /** One game tick: ClientTickEvent.Pre, the server level, the client level (and movement input, open screen), ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        net.createmod.catnip.outliner.Outliner.getInstance().tickOutlines();
        serverLevel.tick();
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu && !serverPlayer.containerMenu.stillValid(serverPlayer)) {
            serverPlayer.closeContainer();
            player.clientSideCloseContainer();
        }
        clientLevel.tick();
        // The sneak factor is a fixed 0.3 here, so Swift Sneak, which raises it in the game, has
        // no effect.
        player.input.tick(player.isShiftKeyDown(), 0.3f);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
        minecraft.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The client closes its open menu (as Esc does): the screen closes and the server menu closes too. */
    public void closeMenu() {
        player.closeContainer();
    }

    /** One frame: level stages, the block highlight, the open screen and the HUD layers (drawing records or does nothing). */
    public void renderFrame(float partialTick) {
        minecraft.timer.partialTick = partialTick;
        minecraft.mouseHandler.turnPlayer(1);
        Camera camera = new Camera();
        camera.setPosition(player.getEyePosition(partialTick));
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) renderBlockEntities(poseStack, partialTick, camera);
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES)
                net.createmod.catnip.outliner.Outliner.getInstance().renderOutlines(poseStack,
                        net.createmod.catnip.render.SuperRenderTypeBuffer.getInstance(), camera.getPosition(), partialTick);
            // Identity matrices stand in for the model-view and projection matrices the game
            // builds from the camera.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, new Matrix4f(), new Matrix4f(), 0,
                    minecraft.timer, camera));
        }
        if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK)
            NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(hit, camera, minecraft.timer, poseStack,
                    minecraft.renderBuffers().bufferSource()));
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        drawnGuiLayers.clear();
        if (minecraft.screen == null) {
            for (RegisterGuiLayersEvent.Entry layer : guiLayers) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, minecraft.timer, layer.id())).isCanceled()) continue;
                layer.layer().render(graphics, minecraft.timer);
                drawnGuiLayers.add(layer.id());
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, minecraft.timer, layer.id()));
            }
        } else {
            minecraft.screen.render(graphics, (int) mouseGuiX(), (int) mouseGuiY(), partialTick);
        }
    }

    /** Flywheel's part: a visual per client block entity of a visualized type while VisualizationManager.supported. */
    public final Map<BlockEntity, dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual<?>> visuals = new LinkedHashMap<>();
    public final dev.engine_room.flywheel.api.visualization.VisualizationContext visualizationContext =
            new dev.engine_room.flywheel.api.visualization.VisualizationContext();
    private final Map<BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> madeRenderers = new HashMap<>();

    /**
     * Draws the client level's block entities as the game does: visuals made, deleted with their block entity and
     * updated each frame (Flywheel on), and each registered renderer at the block's camera-relative position unless
     * its visualizer skips it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntities(PoseStack poseStack, float partialTick, Camera camera) {
        boolean flywheel = dev.engine_room.flywheel.api.visualization.VisualizationManager.supportsVisualization(clientLevel);
        visuals.entrySet().removeIf(e -> {
            boolean gone = !flywheel || e.getKey().isRemoved() || clientLevel.getBlockEntity(e.getKey().getBlockPos()) != e.getKey();
            if (gone) e.getValue().delete();
            return gone;
        });
        for (BlockEntity be : clientLevel.blockEntities()) {
            var visualizer = (dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer)
                    dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer.REGISTERED.get(be.getType());
            if (flywheel && visualizer != null) {
                var visual = visuals.computeIfAbsent(be, b -> dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer
                        .createVisual(b.getType(), visualizationContext, b, partialTick));
                if (visual instanceof dev.engine_room.flywheel.api.visual.DynamicVisual dynamic)
                    dynamic.beginFrame(new dev.engine_room.flywheel.api.visual.DynamicVisual.Context(partialTick));
                if (visualizer.skipVanillaRender(be)) continue;
            }
            BlockEntityRendererProvider provider = blockEntityRenderers.get(be.getType());
            if (provider == null) continue;
            var renderer = (net.minecraft.client.renderer.blockentity.BlockEntityRenderer) madeRenderers.computeIfAbsent(
                    be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()));
            BlockPos pos = be.getBlockPos();
            net.minecraft.world.phys.Vec3 cam = camera.getPosition();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            // Always drawn full-bright with overlay 0, unlike the game, which passes the light
            // packed for the block's position in the level.
            renderer.render(be, partialTick, poseStack, minecraft.renderBuffers().bufferSource(),
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, 0);
            poseStack.popPose();
        }
    }

    private double mouseGuiX() {
        return minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    private double mouseGuiY() {
        return minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }

    // ---------------------------------------------------------------- input (as GLFW would hand it to the game)

    /** A key event (GLFW key code, action GLFW_PRESS/RELEASE/REPEAT): the game handles it (screen or key mappings), then InputEvent.Key. */
    public void key(int key, int action, int modifiers) {
        minecraft.keyboardHandler.keyPress(0L, key, 0, action, modifiers);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, modifiers));
    }

    public void keyPress(int key) {
        key(key, GLFW.GLFW_PRESS, 0);
    }

    public void keyRelease(int key) {
        key(key, GLFW.GLFW_RELEASE, 0);
    }

    /** Press then release. */
    public void keyTap(int key) {
        keyPress(key);
        keyRelease(key);
    }

    /** A typed character (goes to the open screen). */
    public void typeChar(char c) {
        minecraft.keyboardHandler.charTyped(0L, c, 0);
    }

    public void typeText(String text) {
        for (char c : text.toCharArray()) typeChar(c);
    }

    /** A mouse button: InputEvent.MouseButton.Pre (cancellable), the game (screen or key mappings), then .Post. */
    public void mouseButton(int button, boolean press) {
        int action = press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0)).isCanceled()) return;
        minecraft.mouseHandler.onPress(0L, button, action, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, 0));
    }

    /** Press then release at the current cursor position. */
    public void click(int button) {
        mouseButton(button, true);
        mouseButton(button, false);
    }

    /** Moves the cursor to a GUI-scaled position (for screens). */
    public void moveMouseTo(double guiX, double guiY) {
        var window = minecraft.getWindow();
        minecraft.mouseHandler.onMove(0L, guiX * window.getScreenWidth() / window.getGuiScaledWidth(),
                guiY * window.getScreenHeight() / window.getGuiScaledHeight());
    }

    /** Moves the cursor by window pixels (with no screen open, this is view turning). */
    public void moveMouseBy(double dx, double dy) {
        minecraft.mouseHandler.onMove(0L, minecraft.mouseHandler.xpos() + dx, minecraft.mouseHandler.ypos() + dy);
    }

    /** Clicks at a GUI-scaled position. */
    public void clickAt(double guiX, double guiY, int button) {
        moveMouseTo(guiX, guiY);
        click(button);
    }

    /** The wheel: to the open screen, else InputEvent.MouseScrollingEvent (cancellable) and then the game. */
    public void scroll(double delta) {
        if (minecraft.screen == null) {
            var mouse = minecraft.mouseHandler;
            InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(0, delta, mouse.isLeftPressed(),
                    mouse.isMiddlePressed(), mouse.isRightPressed(), mouse.xpos(), mouse.ypos());
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        }
        minecraft.mouseHandler.onScroll(0L, 0, delta);
    }

    /** A right-click in the air with the item in the hand: Item.use on the client, then on the server (the use-item packet). */
    public net.minecraft.world.InteractionResultHolder<ItemStack> useItem(net.minecraft.world.InteractionHand hand) {
        // Item cooldowns are not checked here, and the stack in the returned holder is never put
        // back into the hand, unlike the game's use-item handling.
        player.getItemInHand(hand).getItem().use(clientLevel, player, hand);
        return serverPlayer.getItemInHand(hand).getItem().use(serverLevel, serverPlayer, hand);
    }

    // ---------------------------------------------------------------- other host jobs

    /** The item's tooltip: its name, then whatever ItemTooltipEvent listeners add. */
    public List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Only the name and the listeners' lines: the item's own appendHoverText lines and the
        // rest of what ItemStack.getTooltipLines adds are left out.
        lines.add(stack.getHoverName());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines;
    }

    /** A crafting grid (width x height stacks, row by row) as the crafting table does it: the first matching recipe assembles the result, else EMPTY. */
    public ItemStack craft(int width, int height, ItemStack... grid) {
        CraftingInput input = CraftingInput.of(width, height, List.of(grid));
        return serverLevel.getRecipeManager().getRecipeFor(input, serverLevel)
                .map(holder -> holder.value().assemble(input, serverLevel.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /** Reads data/<ns>/recipe/**.json from the mod's class path location (folder or jar). */
    private void readRecipeFiles() {
        try {
            Path location = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                Path data = location.resolve("data");
                if (!Files.isDirectory(data)) return;
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList())
                        addRecipeFile(location.relativize(file).toString().replace(File.separatorChar, '/'), Files.readString(file));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    for (var entry : jar.stream().filter(e -> e.getName().startsWith("data/") && e.getName().endsWith(".json")).toList())
                        addRecipeFile(entry.getName(), new String(jar.getInputStream(entry).readAllBytes()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Reading the mod's recipes failed", e);
        }
    }

    private void addRecipeFile(String path, String json) {
        String[] parts = path.split("/", 4); // data, <namespace>, recipe, <id>.json
        if (parts.length == 4 && parts[2].equals("recipe"))
            recipeFiles.put(ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].replaceAll("\\.json$", "")), JsonParser.parseString(json));
    }

    /** Runs data generation (client and server providers) into outputFolder. */
    public DataGenerator runData(Path outputFolder) {
        DataGenerator generator = new DataGenerator(outputFolder);
        modBus.post(new GatherDataEvent(container, generator, new ExistingFileHelper(), true, true));
        generator.run();
        return generator;
    }

    /** The player logs out: client logging-out event, server logged-out event, the server player leaves the level. */
    public void logout() {
        if (minecraft.screen != null) minecraft.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        serverLevel.removePlayer(serverPlayer);
    }

    /** Both levels unload: LevelEvent.Unload, then their block entities unload. */
    public void unloadLevels() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(clientLevel));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(serverLevel));
        clientLevel.unloadBlockEntities();
        serverLevel.unloadBlockEntities();
    }

    /**
     * The player right-clicks a block in its own level, as the game's use-item-on-block does on either side: per hand,
     * the block's useItemOn (skipped while sneaking with an item in a hand), on PASS_TO_DEFAULT_BLOCK_INTERACTION the
     * block's useWithoutItem (main hand), then the held item's useOn.
     */
    public net.minecraft.world.InteractionResult useItemOn(Player player, BlockHitResult hit) {
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            var level = player.level();
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemStack stack = player.getItemInHand(hand);
            boolean bypass = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
            if (!bypass) {
                net.minecraft.world.ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
                if (used.consumesAction()) return used.result();
                if (used == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                    net.minecraft.world.InteractionResult plain = state.useWithoutItem(level, player, hit);
                    if (plain.consumesAction()) return plain;
                }
            }
            if (!stack.isEmpty()) {
                net.minecraft.world.InteractionResult itemUse = stack.getItem()
                        .useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
                if (itemUse.consumesAction()) return itemUse;
            }
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * The player breaks a block as the game does: the block's playerWillDestroy, the block goes, and unless the player
     * is in creative its drops fall (the block's loot table, see Block.getDrops).
     */
    public void breakBlock(Player player, BlockPos pos) {
        var level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        // Drops fall whatever the held tool, unlike the game, which drops only when the player has
        // the correct tool for the state; no BlockEvent.BreakEvent is posted, and the block's
        // playerDestroy is never called.
        if (level.removeBlock(pos, false) && !player.isCreative())
            Block.dropResources(state, level, pos, be, player, player.getMainHandItem());
    }

    /** Posts any event on the game bus. */
    public <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    /** Ids the given namespace registered, per registry id (e.g. "minecraft:block" -> [aeroworks:...]). */
    public Map<ResourceLocation, List<ResourceLocation>> registeredIds(String namespace) {
        Map<ResourceLocation, List<ResourceLocation>> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Registry<?>> e : BuiltInRegistries.REGISTRY.entrySet()) {
            List<ResourceLocation> ids = e.getValue().keySet().stream().filter(id -> id.getNamespace().equals(namespace)).toList();
            if (!ids.isEmpty()) out.put(e.getKey(), ids);
        }
        return out;
    }

    /** The Ponder plugins added (their scenes and tags are registered at start: see PonderIndex.getScenes/getTags). */
    public List<PonderPlugin> ponderPlugins() {
        return PonderIndex.getPlugins();
    }

    /** Key mapping id -> GLFW key name, for printing. */
    public Map<String, String> keyMappingNames() {
        Map<String, String> out = new HashMap<>();
        for (KeyMapping mapping : keyMappings) out.put(mapping.getName(), mapping.getKey().getName());
        return out;
    }
}
