/*
 * The private constructor limits icons to the listed constants, and render copies one cell of the
 * atlas to the screen at natural size.
 */
package com.valneren.aeroworks.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

// 16x16 icons laid out on a grid in the icon atlas, addressed by column and row.
public class AeroworksIcons implements ScreenElement {

    public static final ResourceLocation ATLAS =
            ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/icons/icons.png");

    /**
     * A 256 pixel atlas with 16 pixel cells holds a 16 by 16 grid.
     */
    private static final int ATLAS_SIZE = 256;
    private static final int CELL = 16;

    public static final AeroworksIcons
            LOCK = new AeroworksIcons(0, 0),
            UNLOCK = new AeroworksIcons(1, 0),
            INVERT_INPUT = new AeroworksIcons(2, 0),
            TRAVEL_FULL = new AeroworksIcons(3, 0),
            TRAVEL_FORWARD = new AeroworksIcons(4, 0),
            TRAVEL_BACKWARD = new AeroworksIcons(5, 0);

    private final int u, v;

    /**
     * Cell coordinates become pixel offsets: column 3, row 0 gives u 48, v 0.
     */
    private AeroworksIcons(int column, int row) {
        this.u = column * CELL;
        this.v = row * CELL;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(ATLAS, x, y, u, v, CELL, CELL, ATLAS_SIZE, ATLAS_SIZE);
    }
}
