package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.ConsoleSocket;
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
 * The control menu shared by module hosts: one {@link ModuleHolder} — a console socket or a
 * held module item — and the columns of its mounted module. It offers no item slots of its
 * own besides the player's inventory.
 *
 * <p>The client buffer starts with a kind byte: a console (block pos, socket byte, sub-path)
 * or a held item (hand flag, sub-path).
 */
public class ModuleMenu extends MenuBase<ModuleHolder> {

    /**
     * Kind byte leading the client buffer; any other value is read as a console, so the writer
     * must send exactly these two.
     */
    public static final byte KIND_CONSOLE = 0;
    public static final byte KIND_HELD = 1;

    /** Panel width. */
    public static final int WINDOW_WIDTH = 251;
    /** Content inset from the panel's left. */
    public static final int ROW_LEFT = 8;
    /** Usable width of the content column: the panel's width, inset on both sides. */
    public static final int ROW_WIDTH = WINDOW_WIDTH - 2 * ROW_LEFT;
    /** The channel list spans the panel's full width. */
    public static final int LIST_LEFT = 0;
    public static final int LIST_TOP = 16;
    /**
     * Works out to WINDOW_WIDTH again: 235 + 16 = 251.
     */
    public static final int LIST_WIDTH = ROW_WIDTH + 2 * ROW_LEFT;
    public static final int LIST_HEIGHT = 108;
    /** Slack between the scrollable channel list's frame and its content. */
    public static final int LIST_PAD_TOP = 2;
    public static final int LIST_PAD_BOTTOM = 4;
    public static final int PLAYER_INV_Y = 153;
    public static final int PLAYER_INV_X = 37;

    /**
     * Set in initAndReadInventory, which the base constructor runs, so it is never null once the
     * menu exists.
     */
    private List<ModuleColumn> columns;

    /** Client-side: the holder is resolved from the buffer in {@link #createOnClient}. */
    public ModuleMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf buffer) {
        super(type, id, inv, buffer);
    }

    /** Server-side: attaches to an already-resolved holder. */
    public ModuleMenu(MenuType<?> type, int id, Inventory inv, ModuleHolder holder) {
        super(type, id, inv, holder);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected ModuleHolder createOnClient(RegistryFriendlyByteBuf buffer) {
        // Read order must match the server's write order exactly: kind, then hand flag and path,
        // or pos, socket byte and path.
        byte kind = buffer.readByte();
        if (kind == KIND_HELD) {
            // True selects the main hand, false the off hand.
            InteractionHand hand = buffer.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            String path = buffer.readUtf();
            LocalPlayer player = Minecraft.getInstance().player;
            // A null holder is allowed here; initAndReadInventory turns it into an empty column
            // list.
            return player == null ? null : new HeldModuleSocket(player, hand, path);
        }
        // The console branch reads all three fields before any early return, so the buffer is
        // always fully consumed.
        BlockPos pos = buffer.readBlockPos();
        int socket = buffer.readByte();
        String path = buffer.readUtf();
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded or no console at pos, the menu opens with no holder and no columns.
        if (level == null) return null;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof ConsoleBlockEntity console
            ? new ConsoleSocket(console, socket, path) : null;
    }

    @Override
    protected void initAndReadInventory(ModuleHolder holder) {
        // A missing holder and a holder without a mounted module both leave the menu with zero
        // columns.
        MountedModule module = holder == null ? null : holder.module();
        columns = module == null ? List.of() : ModuleColumn.columnsFor(module);
    }

    @Override
    protected void addSlots() {
        // The player inventory slots are offset from PLAYER_INV_X/PLAYER_INV_Y; the layout
        // constants and this call must be moved together.
        addPlayerSlots(45, 171);
    }

    /**
     * Nothing to write back, since the menu owns no stored items.
     */
    @Override
    protected void saveData(ModuleHolder holder) {
    }

    // The menu holds no items of its own to shift.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-clicks do nothing instead of looping over a slot range the
        // menu does not have.
        return ItemStack.EMPTY;
    }

    /** The columns of the holder's module; empty when there is none. */
    public List<ModuleColumn> columns() {
        return columns;
    }

    public int imageWidth() {
        return WINDOW_WIDTH;
    }

    public int imageHeight() {
        // Fixed panel height; it must cover the player inventory drawn near the bottom.
        return 247;
    }

    /** The stack the player is currently carrying in this menu. */
    public ItemStack carried() {
        return getCarried();
    }
}
