// Stand-in for Minecraft's MenuType: a registered menu kind that builds its menus (client side from the extra data).
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    /** Client-side construction with the extra data the server wrote when opening the menu. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return constructor.create(containerId, inventory, extraData);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);

        /** Suppliers that read extra data (NeoForge's IContainerFactory) override this. */
        default T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
            return create(containerId, inventory);
        }
    }
}
