// Stand-in for Catnip's ScreenElement: something drawn at a screen position (icons, textures).
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
