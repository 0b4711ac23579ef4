// Stand-in for Create's AbstractSimiContainerScreen: a container screen with a set window size, a centring helper,
// the player inventory drawing and no extra areas.
package com.simibubi.create.foundation.gui.menu;

import java.util.List;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractSimiContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

    public AbstractSimiContainerScreen(T container, Inventory inv, Component title) {
        super(container, inv, title);
    }

    protected void setWindowSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public int getLeftOfCentered(int textureWidth) {
        return leftPos + (imageWidth - textureWidth) / 2;
    }

    protected void renderPlayerInventory(GuiGraphics graphics, int x, int y) {
        AllGuiTextures.PLAYER_INVENTORY.render(graphics, x, y);
        graphics.drawString(font, playerInventoryTitle, x + 8, y + 6, 0x404040, false);
    }

    /** Screen areas outside the window that other overlays (JEI) should avoid. */
    public List<Rect2i> getExtraAreas() {
        return List.of();
    }
}
