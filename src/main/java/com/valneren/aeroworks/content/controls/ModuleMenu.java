package com.valneren.aeroworks.content.controls;

import com.simibubi.create.foundation.gui.menu.MenuBase;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Module configurator menu editing a single module instance. Two holder kinds share the menu:
 * a placed {@link ConsoleBlockEntity} (kind 0) and a held item (kind 1, addressed by a sub-path
 * into that item's stored tree). The menu exposes the module's {@link ModuleColumn}s and hosts
 * the player inventory below them.
 */
public class ModuleMenu extends MenuBase<ModuleHolder> {

    /** Holder kinds, written into the setup packet so the client builds the matching holder. */
    public static final byte KIND_CONSOLE = 0;
    public static final byte KIND_HELD = 1;

    // --- Layout --- pixel coordinates shared between this menu and its screen.

    /** Panel width. */
    public static final int WINDOW_WIDTH = 251;

    /** Row geometry inside the panel. */
    public static final int ROW_LEFT = 8, ROW_WIDTH = 235;

    /** Column list area, right under the top bar. */
    public static final int LIST_LEFT = 0, LIST_TOP = 16, LIST_WIDTH = 251, LIST_HEIGHT = 108;
    public static final int LIST_PAD_TOP = 2, LIST_PAD_BOTTOM = 4;

    /** Player-inventory origin inside the panel. */
    public static final int PLAYER_INV_Y = 153, PLAYER_INV_X = 37;

    private List<ModuleColumn> columns;

    public ModuleMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    public ModuleMenu(MenuType<?> type, int id, Inventory inv, ModuleHolder contentHolder) {
        super(type, id, inv, contentHolder);
    }

    /** Client-side holder build from the setup packet: the kind byte selects the placed console
     *  (pos, socket, sub-path) or the held item (hand, sub-path); null when the target is gone. */
    @Override
    @OnlyIn(Dist.CLIENT)
    protected ModuleHolder createOnClient(RegistryFriendlyByteBuf extraData) {
        // The kind byte comes first; any value other than KIND_HELD falls through to the console
        // layout, so the fields after it must be read in exactly the order they were written.
        byte kind = extraData.readByte();
        if (kind == KIND_HELD) {
            // True selects the main hand, false the off hand.
            var hand = extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            String path = extraData.readUtf();
            LocalPlayer player = Minecraft.getInstance().player;
            return player == null ? null : new HeldModuleSocket(player, hand, path);
        }
        BlockPos pos = extraData.readBlockPos();
        // The socket index travels as a single byte, so it is read back as a signed byte widened
        // to int.
        int socket = extraData.readByte();
        String path = extraData.readUtf();
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level, or when the block entity at pos is missing or not a console, the
        // holder is null and the menu shows no columns.
        if (level == null) return null;
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof ConsoleBlockEntity console ? new ConsoleSocket(console, socket, path) : null;
    }

    @Override
    protected void initAndReadInventory(ModuleHolder content) {
        // A null holder or a holder with no mounted module both yield an empty column list rather
        // than null, so columns() never returns null after init.
        MountedModule module = content == null ? null : content.module();
        columns = module == null ? List.of() : ModuleColumn.columnsFor(module);
    }

    @Override
    protected void addSlots() {
        // The slot origin here differs from PLAYER_INV_X and PLAYER_INV_Y; the screen and the
        // slots take their positions from separate values.
        addPlayerSlots(45, 171);
    }

    @Override
    protected void saveData(ModuleHolder contentHolder) {
        // Nothing to save.
    }

    /**
     * Shift-clicking never moves anything: the menu owns no slots of its own to move stacks into.
     */
    @Override
    public ItemStack quickMoveStack(Player playerEntity, int index) {
        return ItemStack.EMPTY;
    }

    /** The module's columns. */
    public List<ModuleColumn> columns() {
        return columns;
    }

    public int imageWidth() { return WINDOW_WIDTH; }
    /**
     * Panel height is fixed at 247 pixels; the width comes from WINDOW_WIDTH.
     */
    public int imageHeight() { return 247; }

    public ItemStack carried() {
        return getCarried();
    }
}
