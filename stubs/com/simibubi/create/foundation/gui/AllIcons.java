// Stand-in for Create's AllIcons: 16x16 cells of Create's icon atlas, drawn as screen elements.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class AllIcons implements ScreenElement {

    public static final ResourceLocation ICON_ATLAS = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons.png");
    public static final int ICON_ATLAS_SIZE = 256;

    private static int x = 0, y = -1;

    public static final AllIcons
            I_CONFIRM = newRow(),
            I_TRASH = next(),
            I_REFRESH = next(),
            I_ROTATE_CCW = next(),
            I_FLIP = next(),
            I_CONFIG_OPEN = next(),
            I_VIEW_SCHEDULE = next();

    private final int iconX;
    private final int iconY;

    public AllIcons(int x, int y) {
        this.iconX = x * 16;
        this.iconY = y * 16;
    }

    private static AllIcons next() {
        return new AllIcons(++x, y);
    }

    private static AllIcons newRow() {
        return new AllIcons(x = 0, ++y);
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(ICON_ATLAS, x, y, 0, iconX, iconY, 16, 16, ICON_ATLAS_SIZE, ICON_ATLAS_SIZE);
    }
}
