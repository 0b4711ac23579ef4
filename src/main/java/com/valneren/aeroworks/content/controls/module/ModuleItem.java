package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksDataComponents;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** One item per {@link ModuleType}; the stack carries its config and submodules. */
public class ModuleItem extends Item {

    /**
     * Keyed by identity, so each type instance maps to the item built for it; a second item built
     * for the same type replaces the first.
     */
    private static final Map<ModuleType, ModuleItem> BY_TYPE = new IdentityHashMap<>();

    private final ModuleType type;

    public ModuleItem(ModuleType type, Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public static @Nullable ModuleItem byType(ModuleType type) {
        return BY_TYPE.get(type);
    }

    public ModuleType getType() {
        return type;
    }

    /** Holding a module: a shift-right-click opens its config menu against the held stack. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        var heldItem = player.getItemInHand(usedHand);
        // A plain right-click passes, so the hand's other uses go on as normal.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(heldItem);
        // The menu is opened from the server only; the client just reports success so the hand
        // swings.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer)
            C2SOpenHeldModuleMenu.open(serverPlayer, usedHand, "");
        return InteractionResultHolder.sidedSuccess(heldItem, level.isClientSide);
    }

    /** The module type in a stack, or {@code null} for any other item. */
    public static @Nullable ModuleType typeOf(ItemStack stack) {
        return stack.getItem() instanceof ModuleItem moduleItem ? moduleItem.type : null;
    }

    /** A stack's working config, or the type's defaults where it has none saved. */
    public static ModuleConfig configOf(ItemStack stack) {
        // Unlike typeOf, this throws on a non-module stack rather than returning null.
        if (!(stack.getItem() instanceof ModuleItem item))
            throw new IllegalArgumentException("Not a module item: " + stack);
        ModuleConfig saved = stack.get(AeroworksDataComponents.MODULE_CONFIG.get());
        return saved != null ? saved : ModuleConfig.defaultFor(item.type);
    }

    public static void saveConfig(ItemStack stack, ModuleConfig config) {
        stack.set(AeroworksDataComponents.MODULE_CONFIG.get(), config);
    }

    /** The submodules mounted on a stack, or {@link Submodules#EMPTY} where it carries none. */
    public static Submodules submodulesOf(ItemStack stack) {
        Submodules saved = stack.get(AeroworksDataComponents.SUBMODULES.get());
        return saved != null ? saved : Submodules.EMPTY;
    }

    public static void saveSubmodules(ItemStack stack, Submodules submodules) {
        // An empty submodule list removes the component rather than storing it, so a bare stack
        // matches one that never had submodules.
        if (submodules.heads().isEmpty()) stack.remove(AeroworksDataComponents.SUBMODULES.get());
        else stack.set(AeroworksDataComponents.SUBMODULES.get(), submodules);
    }

}
