// Stand-in for Create's TooltipArea: an invisible area that only carries a tooltip (takes no clicks).
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class TooltipArea extends AbstractWidget {

    protected final List<Component> toolTip = new ArrayList<>();

    public TooltipArea(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    public TooltipArea withTooltip(List<Component> tooltip) {
        toolTip.clear();
        toolTip.addAll(tooltip);
        return this;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}
