package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleStyles;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * A console block: its {@link ConsoleType} sets the shape and the sockets, and the
 * {@link ConsoleBlockEntity} holds the modules mounted into those sockets. Modules are mounted by
 * hand, either into a free socket or as a head onto an already mounted module.
 */
public class ConsoleBlock extends Block implements EntityBlock, IBE<ConsoleBlockEntity>, IWrenchable, SpecialBlockItemRequirement {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The console is mounted on a ceiling instead of a floor — it's turned upside down. */
    public static final BooleanProperty CEILING = BooleanProperty.create("ceiling");

    public static boolean isCeiling(BlockState state) {
        return state.getValue(CEILING);
    }

    /**
     * The console-to-world rotation for a placed {@code state}: {@link #FACING} picks its yaw, and
     * ceiling mounting flips it upside down.
     */
    public static org.joml.Quaternionf rotationFor(BlockState state) {
        // Negated yaw: toYRot grows clockwise seen from above, while a positive JOML Y rotation
        // turns counter-clockwise.
        var rotation = new org.joml.Quaternionf()
                .rotationY((float) Math.toRadians(-state.getValue(FACING).toYRot()));
        // Rolling half a turn about Z after the yaw keeps FACING's front while turning the console
        // upside down for ceiling mounting.
        if (isCeiling(state)) rotation.rotateZ((float) Math.PI); // 180° turn → hangs inverted
        return rotation;
    }

    /** Which console type this block models — selects its shape and socket layout. */
    private final ConsoleType type;

    public ConsoleBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties);
        this.type = type;
        // FACING SOUTH and CEILING false are only defaults; placement overwrites FACING, and
        // nothing here sets CEILING.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.SOUTH)
                .setValue(CEILING, false));
    }

    /** The {@link ConsoleType} this block models — drives its shape and sockets. */
    public ConsoleType type() {
        return type;
    }

    /** The sockets installed on this block (from its {@link ConsoleType}). */
    public List<Socket> sockets() {
        return type.sockets();
    }

    /** This block's sockets; not state-dependent here. */
    public List<Socket> socketsFor(BlockState state) {
        return sockets();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CEILING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The console faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing, so CEILING
        // is left as is.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on facing, so a ceiling console uses the same box as a floor one.
        return type.shape(state.getValue(FACING));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand acts (both hands fire this — act on one, pass the other along).
        if (hand != InteractionHand.MAIN_HAND) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // A wrench dismounts (see onWrenched).
        if (stack.is(Tags.Items.TOOLS_WRENCH)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!(level.getBlockEntity(pos) instanceof ConsoleBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        ModuleType moduleType = ModuleItem.typeOf(stack);
        if (moduleType == null) {
            // Not a module item.
            if (player.isShiftKeyDown()) { // sneak → open the console settings screen
                // The screen opens only on the client; the server returns success too, so both
                // sides agree the click was used.
                if (level.isClientSide) ConsoleScreenOpener.open(be);
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // A style material transforms the module under the cursor in place.
            ItemInteractionResult restyled = tryRestyle(stack, state, level, pos, player, be);
            if (restyled != null) return restyled;
            // Only a bare hand takes control of the console.
            if (!stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            var who = player.getUUID();
            // A false result that still matches this player as user means they already control it,
            // so no busy message is shown.
            if (!be.checkAndStartUsing(who)) {
                // Someone else is using the console.
                if (level.isClientSide && !be.checkUser(who))
                    player.displayClientMessage(net.minecraft.network.chat.Component
                            .translatable("message.aeroworks.console.busy"), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Mount into a free socket, or as a head onto a mounted module, whichever the view ray hits first.
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1f).scale(player.blockInteractionRange()));
        // Ray length is the player's interaction range, so targets past reach are never mounted
        // onto.
        ConsoleBlockEntity.MountTarget target = be.nearestFreeMount(from, to, moduleType);
        if (target == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Only the server changes the block entity and uses up the item; the client just reports
        // success.
        if (!level.isClientSide) {
            // A null subPath means a socket; otherwise the path names the module the head goes on.
            boolean mounted = target.subPath() == null
                    ? be.mount(target.socket(), stack)
                    : be.attachHead(target.socket(), target.subPath(), stack);
            if (mounted) {
                // The item is used up only if the mount took effect, so a refused mount keeps the
                // stack.
                stack.consume(1, player);
                level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Tries to restyle the module under the cursor with {@code stack} (a style material). Returns the
     * result when the material applies to that module, {@code null} otherwise so the normal path runs.
     */
    private @Nullable ItemInteractionResult tryRestyle(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                       Player player, ConsoleBlockEntity be) {
        // Restyling is refused while someone controls the console, and null lets normal handling
        // run.
        if (!ModuleStyles.isStyleMaterial(stack) || be.hasController()) return null;
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1f).scale(player.blockInteractionRange()));
        ConsoleBlockEntity.MountTarget target = be.nearestMountedModule(from, to);
        if (target == null || target.subPath() != null) return null; // a head is not a material target
        MountedModule module = be.module(target.socket());
        ModuleType restyledType = module == null ? null : ModuleStyles.targetFor(module.type(), stack);
        // The restyled type must still fit the socket's type, or the material is not used.
        if (restyledType == null || !restyledType.fits(be.sockets().get(target.socket()).type())) return null;
        if (!level.isClientSide) {
            // The item is used up only when the transform succeeds.
            if (be.transformModule(target.socket(), restyledType)) {
                stack.consume(1, player);
                level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Wrenching a module aimed at by the cursor removes it and hands it to the player,
        // instead of the default wrench action on the console itself.
        if (player != null && level.getBlockEntity(context.getClickedPos()) instanceof ConsoleBlockEntity be) {
            Vec3 from = player.getEyePosition();
            Vec3 to = from.add(player.getViewVector(1f).scale(player.blockInteractionRange()));
            ConsoleBlockEntity.MountTarget target = be.nearestOccupiedMount(from, to);
            // With no occupied mount under the cursor, the default wrench action runs on the
            // console.
            if (target != null) {
                // Removal happens on the server only; an empty result gives nothing.
                if (!level.isClientSide) giveOrDrop(player, removeAt(be, target));
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        // Otherwise the default wrench behaviour.
        return onWrenchedFallback(state, context);
    }

    /** The default {@link IWrenchable} wrench behaviour. */
    protected InteractionResult onWrenchedFallback(BlockState state, UseOnContext context) {
        return IWrenchable.super.onWrenched(state, context);
    }

    /** Removes the module or head the target names and returns its item. */
    private static ItemStack removeAt(ConsoleBlockEntity be,
                                                               ConsoleBlockEntity.MountTarget target) {
        return target.subPath() == null
                ? be.dismount(target.socket())
                : be.detachHead(target.socket(), target.subPath());
    }

    /** Hands a removed module/head to the player, dropping it if the inventory is full. */
    protected void giveOrDrop(Player player, ItemStack stack) {
        // placeItemBackInInventory drops what does not fit, so a full inventory loses nothing.
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
    }

    // Sneak-wrench: a creative player also gets a console item carrying the mounted modules.
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Only creative players get the copy, only when modules are mounted, and only on the
        // server.
        if (!level.isClientSide && player != null && player.isCreative()
                && level.getBlockEntity(context.getClickedPos()) instanceof ConsoleBlockEntity be
                && be.hasModules()) {
            player.getInventory().placeItemBackInInventory(stackWithModules(be));
        }
        return IWrenchable.super.onSneakWrenched(state, context);
    }

    // Creative break: drop a console item carrying the mounted modules.
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking drops no loot, so this drop keeps the mounted modules; a console with
        // none drops nothing extra.
        if (!level.isClientSide && player.isCreative()
                && level.getBlockEntity(pos) instanceof ConsoleBlockEntity be && be.hasModules()) {
            ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    stackWithModules(be));
            // The default pickup delay stops the drop from being grabbed the same tick it appears.
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // Pick-block (middle-click): the picked item carries the block entity's components.
    @Override
    public ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state) {
        ItemStack stack = super.getCloneItemStack(level, pos, state);
        if (level.getBlockEntity(pos) instanceof ConsoleBlockEntity be) {
            // The clone stack carries the block entity's components, so middle-click copies the
            // mounted modules.
            stack.applyComponents(be.collectComponents());
        }
        return stack;
    }

    /** A console item carrying this block entity's components (for re-placement). */
    private ItemStack stackWithModules(ConsoleBlockEntity be) {
        ItemStack stack = new ItemStack(this);
        stack.applyComponents(be.collectComponents());
        return stack;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, @Nullable BlockEntity blockEntity) {
        List<ItemStack> items = new java.util.ArrayList<>();
        items.add(new ItemStack(this));
        if (blockEntity instanceof ConsoleBlockEntity be) {
            // Every socket is walked; collectModuleItems skips empty ones, so the list matches the
            // mounted tree.
            for (int i = 0; i < be.socketCount(); i++) collectModuleItems(be.module(i), items);
            // Items applied to the desk skin zones are required too.
            for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
                ItemStack consumed = be.deskSkin().item(zone);
                // Copied so the requirement list never shares the stack held in the desk skin.
                if (!consumed.isEmpty()) items.add(consumed.copy());
            }
        }
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, items);
    }

    /** One stack per module item in the tree: the module itself, then its heads recursively. */
    private static void collectModuleItems(@Nullable MountedModule module,
                                           List<ItemStack> items) {
        if (module == null) return;
        var item = ModuleItem.byType(module.type());
        // A type with no item adds nothing, but its heads are still walked.
        if (item != null) items.add(new ItemStack(item));
        // The walk goes down through every head, so nested heads are required too.
        for (var head : module.heads().values()) collectModuleItems(head, items);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AeroworksBlockEntityTypes.CONSOLE.create(pos, state);
    }

    @Override
    public Class<ConsoleBlockEntity> getBlockEntityClass() {
        return ConsoleBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConsoleBlockEntity> getBlockEntityType() {
        return AeroworksBlockEntityTypes.CONSOLE.get();
    }
}
