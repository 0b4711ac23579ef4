// Stand-in for Create's ScrollInput: an int state in [min, max) changed by the mouse wheel over it (step function,
// shift/ctrl aware); changes call the callback; setState sets without calling it.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.createmod.catnip.theme.Color;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScrollInput extends AbstractWidget {

    public static final Color HEADER_RGB = new Color(0x5391E1);

    public static class StepContext {
        public int currentValue;
        public boolean forward;
        public boolean shift;
        public boolean control;
    }

    protected int min, max;
    protected int state;
    protected Consumer<Integer> onScroll;
    protected Function<Integer, Component> formatter = i -> Component.literal(String.valueOf(i));
    protected Component title = Component.literal("Choose an option");
    protected Function<StepContext, Integer> step = ctx -> ctx.shift ? 10 : 1;
    protected final List<Component> toolTip = new ArrayList<>();

    public ScrollInput(int xIn, int yIn, int widthIn, int heightIn) {
        super(xIn, yIn, widthIn, heightIn, Component.empty());
        state = 0;
        min = 0;
        max = 1;
    }

    public ScrollInput withRange(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollInput calling(Consumer<Integer> onScroll) {
        this.onScroll = onScroll;
        return this;
    }

    public ScrollInput titled(Component title) {
        this.title = title;
        updateTooltip();
        return this;
    }

    public ScrollInput withStepFunction(Function<StepContext, Integer> step) {
        this.step = step;
        return this;
    }

    public int getState() {
        return state;
    }

    public ScrollInput setState(int state) {
        this.state = state;
        clampState();
        updateTooltip();
        return this;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || !active || !isMouseOver(mouseX, mouseY) || scrollY == 0) return false;
        StepContext context = new StepContext();
        context.control = Screen.hasControlDown();
        context.shift = Screen.hasShiftDown();
        context.currentValue = state;
        context.forward = scrollY > 0;
        int priorState = state;
        state += (int) Math.signum(scrollY) * step.apply(context);
        clampState();
        if (priorState != state) onChanged();
        return priorState != state;
    }

    protected void clampState() {
        if (state >= max) state = max - 1;
        if (state < min) state = min;
    }

    public void onChanged() {
        if (onScroll != null) onScroll.accept(state);
        updateTooltip();
    }

    protected void updateTooltip() {
        toolTip.clear();
        if (title == null) return;
        toolTip.add(title.copy().withStyle(s -> s.withColor(HEADER_RGB.getRGB())));
        toolTip.add(formatter.apply(state).copy().withStyle(ChatFormatting.WHITE));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}
