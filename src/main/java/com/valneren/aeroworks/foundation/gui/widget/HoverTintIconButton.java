/*
 * Tints an icon button with a fixed colour while the mouse is over it. It sets the shader colour
 * before the normal draw and resets it afterwards.
 */
package com.valneren.aeroworks.foundation.gui.widget;

import com.mojang.blaze3d.systems.RenderSystem;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;

/** An {@link IconButton} drawn tinted with a colour while the mouse is over it. */
public class HoverTintIconButton extends IconButton {

    private final float red, green, blue;

    public HoverTintIconButton(int x, int y, ScreenElement icon, int rgb) {
        super(x, y, icon);
        // Splits a packed 0xRRGGBB value into 0..1 channels. For example, 0xFF8000 gives 1.0,
        // about 0.502 and 0.0. Bits above the low 24 are ignored.
        this.red = (rgb >> 16 & 0xFF) / 255f;
        this.green = (rgb >> 8 & 0xFF) / 255f;
        this.blue = (rgb & 0xFF) / 255f;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (isHovered()) RenderSystem.setShaderColor(red, green, blue, 1f);
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
        // The colour is reset to white after every draw, hovered or not, so the tint never carries
        // over into whatever is drawn next.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
