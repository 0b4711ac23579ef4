// Stand-in for Minecraft's ServerPlayer: the server side Player; openMenu creates the server menu, writes the
// extra data and hands both to menuOpenListener (set by the harness to open the client side).
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    @FunctionalInterface
    public interface MenuOpenListener {
        void opened(ServerPlayer player, AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);
    }

    /** Told about every menu a server player opens; null: nobody listens. */
    @Nullable
    public static MenuOpenListener menuOpenListener;

    private int containerCounter;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraDataWriter.accept(extraData);
        // No packet is sent here, unlike Minecraft; only the listener, if set, sees the opened
        // menu.
        if (menuOpenListener != null) menuOpenListener.opened(this, menu, provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }
}
