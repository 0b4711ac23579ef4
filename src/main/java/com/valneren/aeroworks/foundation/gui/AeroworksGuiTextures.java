/*
 * Names fixed rectangles on the mod's GUI texture sheets and draws them, either at natural size
 * through render or stretched to a given width through renderHStretched. renderHStretched blits
 * the left and right caps unscaled and scales only the middle of the sprite to fill the gap. For
 * example, CONFIG_ROW is 186 wide; with 4 pixel caps and a target width of 300, its middle 178
 * source pixels stretch to 292 and the right cap is drawn at x + 296. The caps must fit inside
 * both the sprite and the target width.
 */
package com.valneren.aeroworks.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AeroworksGuiTextures implements ScreenElement {

    // Module
    MODULE_BACKGROUND("controls/module", 0, 0, 251, 153),
    MODULE_ROW("controls/module", 0, 154, 235, 30),
    MODULE_ROW_AXIS("controls/module", 0, 185, 235, 52),
    MODULE_BIND_BOX("controls/module", 0, 238, 69, 18),

    // Config panel
    CONFIG_TITLE_BAR("controls/config", 0, 0, 190, 15),
    CONFIG_BOTTOM_BAR("controls/config", 0, 16, 190, 30),
    CONFIG_ROW("controls/config", 0, 47, 186, 30),
    CONFIG_LABEL_BOX("controls/config", 0, 78, 54, 18),
    CONFIG_VALUE_BOX("controls/config", 0, 97, 72, 18),

    // Console
    CONSOLE_BACKGROUND("controls/console", 0, 0, 198, 153),
    CONSOLE_ROW("controls/console", 0, 157, 174, 28),
    CONSOLE_ROW_SUB("controls/console", 0, 157, 174, 28);

    public final ResourceLocation location;
    public final int startX, startY, width, height, texWidth, texHeight;

    /**
     * Sheets default to 256 by 256 pixels, which is the texture size used when mapping pixel
     * offsets to UVs.
     */
    AeroworksGuiTextures(String location, int startX, int startY, int width, int height) {
        this(location, startX, startY, width, height, 256, 256);
    }

    AeroworksGuiTextures(String location, int startX, int startY, int width, int height, int texWidth, int texHeight) {
        // "controls/module" resolves to aeroworks:textures/gui/controls/module.png.
        this.location = ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/" + location + ".png");
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, startX, startY, width, height, texWidth, texHeight);
    }

    // Stretches a sprite from the sheet horizontally, with `leftCap` and `rightCap` being the caps that stay the same width.
    public void renderHStretched(GuiGraphics graphics, int x, int y, int targetWidth, int leftCap, int rightCap) {
        // Left cap
        graphics.blit(location, x, y,
                startX, startY,
                leftCap, height,
                texWidth, texHeight);

        // Stretched middle
        graphics.blit(location, x + leftCap, y,
                targetWidth - leftCap - rightCap, height,
                startX + leftCap, startY,
                width - leftCap - rightCap, height,
                texWidth, texHeight);

        // Right cap
        graphics.blit(location, x + targetWidth - rightCap, y,
                startX + width - rightCap, startY,
                rightCap, height,
                texWidth, texHeight);
    }
}
