// Stand-in for Create's IconButton: an 18x18 button showing an icon; a left click runs its callback; has a tooltip.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractWidget {

    protected ScreenElement icon;
    protected final List<Component> toolTip = new ArrayList<>();
    protected Runnable callback = () -> {};
    public boolean green;

    public IconButton(int x, int y, ScreenElement icon) {
        this(x, y, 18, 18, icon);
    }

    public IconButton(int x, int y, int w, int h, ScreenElement icon) {
        super(x, y, w, h, Component.empty());
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        callback.run();
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Ignores green and the pressed look, unlike Create, which draws a green button when green
        // is set and BUTTON_DOWN while the mouse is held.
        AllGuiTextures button = !active ? AllGuiTextures.BUTTON_DISABLED
                : isHovered ? AllGuiTextures.BUTTON_HOVER : AllGuiTextures.BUTTON;
        button.render(graphics, getX(), getY());
        icon.render(graphics, getX() + 1, getY() + 1);
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }

    public void setIcon(ScreenElement icon) {
        this.icon = icon;
    }
}
