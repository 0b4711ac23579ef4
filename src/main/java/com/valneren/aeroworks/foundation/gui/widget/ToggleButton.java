/*
 * Holds an on/off flag that its owner sets. While the flag is on, the button is drawn as the
 * pressed texture with its icon shifted one pixel right and down, replacing the normal button
 * drawing.
 */
package com.valneren.aeroworks.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;

/** An {@link IconButton} that keeps an on/off state and is drawn pressed while on. */
public class ToggleButton extends IconButton {

    private boolean selected;

    public ToggleButton(int x, int y, ScreenElement icon) {
        super(x, y, icon);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Only stores the flag. Nothing in this class flips it on click, so the owner must call
        // this.
        this.selected = selected;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!selected) {
            super.renderWidget(graphics, mouseX, mouseY, partialTicks);
            return;
        }
        // While selected, the normal draw is skipped entirely, so no hover highlight appears. The
        // icon's one-pixel offset matches the pressed texture.
        AllGuiTextures.BUTTON_DOWN.render(graphics, getX(), getY());
        icon.render(graphics, getX() + 1, getY() + 1);
    }
}
