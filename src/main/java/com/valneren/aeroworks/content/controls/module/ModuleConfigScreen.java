package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.ScrollAnimation;
import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.foundation.gui.AeroworksGuiTextures;
import com.valneren.aeroworks.foundation.gui.AeroworksIcons;
import com.valneren.aeroworks.foundation.gui.widget.HoverTintIconButton;
import com.valneren.aeroworks.foundation.gui.widget.ToggleButton;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The full-screen settings window for one channel of a module, opened from the module's menu. Lists the channel's numeric settings in a scrolling row area
 * and its toggles as buttons on the bottom bar, drawn with the {@link AeroworksGuiTextures} config patches.
 */
public class ModuleConfigScreen extends Screen {

    /** An integer setting's on-screen widget paired with the channel-number it edits, kept so {@code render} can hide rows scrolled off the list. */
    private record NumericField(ChannelNumber number, int index, ScrollInput input) {}

    private static final int WINDOW_WIDTH = 190;
    private static final int TITLE_BAR_HEIGHT = 15;
    /** The bottom bar's height. */
    private static final int BOTTOM_BAR_HEIGHT = 30;
    /** Each row's texture height; rows sit {@code ROW_GAP}px apart. */
    private static final int ROW_HEIGHT = 30;
    private static final int ROW_GAP = 1;
    private static final int ROW_PITCH = ROW_HEIGHT + ROW_GAP;

    /** The rows' left offset inside the window. */
    private static final int ROW_X = 2;
    /** The tallest the row area grows before the list scrolls. */
    private static final int ROW_AREA_MAX = ROW_HEIGHT + 78;
    /** How many pixels one scroll notch moves the row list. */
    private static final int SCROLL_STEP = 30;

    /** The label and value box's shared top, inset from the row's top. */
    private static final int BOX_Y = ROW_GAP + 5;
    /** The colored label panel's left offset within the row, and its corner cap width. */
    private static final int LABEL_BOX_X = 8;
    private static final int LABEL_CAP = 2;
    /** The label text's padding from the label box's left edge. */
    private static final int LABEL_TEXT_PAD = 5;
    /** The plain numeric-entry panel's left offset within the row, and its length and painted corner cap widths. */
    private static final int VALUE_BOX_X = 134;
    private static final int VALUE_BOX_WIDTH = 48;
    private static final int VALUE_CAP_LEFT = 5;
    private static final int VALUE_CAP_RIGHT = 7;
    /** The label panel's length. */
    private static final int LABEL_BOX_WIDTH = 124;
    /** The value's {@link ScrollInput} offsets inside the entry panel, and its size. */
    private static final int VALUE_INNER_X = 4;
    private static final int VALUE_INNER_Y = 1;
    private static final int VALUE_INNER_WIDTH = 36;
    private static final int VALUE_INNER_HEIGHT = 16;

    /** The bar buttons' offset from the bottom bar's top. */
    private static final int BAR_BUTTON_Y = 6;
    /** The first of the left group of buttons, {@code BUTTON_PITCH} apart. */
    private static final int FIRST_BUTTON_X = 8;
    private static final int BUTTON_PITCH = 22;
    /** The done button's offset from the window's left edge. */
    private static final int SAVE_X = 165;

    private static final int TITLE_COLOR = 0x592424;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int HOVER_FILL = 0x30FFFFFF;

    private final ModuleHolder holder;
    private final String localId;

    private final List<NumericField> numericFields = new ArrayList<>();
    private int scroll;
    private float renderedScroll;
    private int maxScroll;
    private int rowAreaHeight;
    private int windowLeft;
    private int windowTop;

    public ModuleConfigScreen(ModuleHolder holder, String localId) {
        super(Component.empty());
        this.holder = holder;
        this.localId = localId;
    }

    private @Nullable MountedModule node() {
        return holder.valid() ? holder.module() : null;
    }

    private boolean invalid() {
        var node = node();
        return node == null || node.type().channel(localId) == null;
    }

    @Override
    protected void init() {
        var node = node();
        var channel = node == null ? null : node.type().channel(localId);
        if (channel == null) return;
        ModuleConfig.ChannelConfig config = node.channelConfig(channel);

        List<ChannelNumber> numbers = Arrays.stream(ChannelNumber.values()).filter(channel::offers).toList();
        // With n rows the content is n rows plus n-1 gaps, so three rows give 3*31-1 = 92px; an
        // empty list gives -1, which the min and max below turn into a zero-height area and no
        // scroll.
        int contentTall = numbers.size() * ROW_PITCH - ROW_GAP;
        // The row area caps at 108px, so four rows (123px) scroll by up to 15px.
        rowAreaHeight = Math.min(contentTall, ROW_AREA_MAX);
        maxScroll = Math.max(0, contentTall - rowAreaHeight);
        // Reclamped here because init runs again on a resize and the row count can shrink, which
        // would leave an old offset past the end.
        scroll = Mth.clamp(scroll, 0, maxScroll);

        int windowHeight = TITLE_BAR_HEIGHT + rowAreaHeight + BOTTOM_BAR_HEIGHT;
        windowLeft = (this.width - WINDOW_WIDTH) / 2;
        windowTop = (this.height - windowHeight) / 2;

        // Cleared first because init runs again on each resize, and stale fields would keep their
        // old positions and be drawn twice.
        numericFields.clear();
        for (int i = 0; i < numbers.size(); i++) {
            var number = numbers.get(i);
            // The range's upper bound is exclusive, hence max + 1, so the field can reach
            // number.max() itself.
            var input = new ScrollInput(windowLeft + VALUE_BOX_X + VALUE_INNER_X, rowTop() + i * ROW_PITCH + BOX_Y + VALUE_INNER_Y, VALUE_INNER_WIDTH, VALUE_INNER_HEIGHT)
                    .withRange(number.min(), number.max() + 1)
                    .titled(Component.translatable(labelKey(number)))
                    .calling(value -> holder.setChannelNumber(localId, number, value))
                    .setState(number.read(config));
            // the sensitivity field steps 5 percentage points, 25 with shift
            if (number == ChannelNumber.SENSITIVITY)
                input.withStepFunction(ctx -> ctx.shift ? 25 : 5);
            else if (number == ChannelNumber.SPRING_DELAY || number == ChannelNumber.SPRING_SPEED)
                input.withStepFunction(ctx -> ctx.shift ? 100 : 25);
            numericFields.add(new NumericField(number, i, input));
            addRenderableWidget(input);
        }

        int barButtonY = bottomBarTop() + BAR_BUTTON_Y;
        int x = windowLeft + FIRST_BUTTON_X;
        for (var setting : ModuleSetting.values()) {
            // The analog mode setting never gets a bar button here, even where the channel offers
            // it.
            if (setting == ModuleSetting.ANALOG_ACTIVE || !channel.offers(setting)) continue;
            boolean value = setting.read(config);
            var toggle = new ToggleButton(x, barButtonY, iconFor(setting, value));
            x += BUTTON_PITCH;
            toggle.setSelected(value);
            toggle.setToolTip(tooltipFor(setting, value));
            toggle.withCallback(() -> {
                // The new state is read off the button rather than kept in the lambda, so the
                // icon, tooltip and sent flag all follow one value.
                boolean next = !toggle.isSelected();
                toggle.setSelected(next);
                toggle.setIcon(iconFor(setting, next));
                toggle.setToolTip(tooltipFor(setting, next));
                holder.setChannelFlag(localId, setting, next);
            });
            addRenderableWidget(toggle);
        }

        if (channel instanceof ControlChannel.Axis) {
            // A one-slot array, because the callback has to overwrite a variable that a lambda can
            // only capture if it is effectively final.
            final ChannelTravel[] travel = {config.travel()};
            var travelButton = new ToggleButton(x, barButtonY, travelIcon(travel[0]));
            x += BUTTON_PITCH;
            // The button shows as selected for any travel but full, so a lit button means the
            // range is cut to one side.
            travelButton.setSelected(travel[0] != ChannelTravel.FULL);
            travelButton.setToolTip(travelTooltip(channel, travel[0]));
            travelButton.withCallback(() -> {
                travel[0] = travel[0].next();
                travelButton.setSelected(travel[0] != ChannelTravel.FULL);
                travelButton.setIcon(travelIcon(travel[0]));
                travelButton.setToolTip(travelTooltip(channel, travel[0]));
                holder.setChannelTravel(localId, travel[0]);
            });
            addRenderableWidget(travelButton);
        }

        // swaps the output min and max values
        var swap = new HoverTintIconButton(x, barButtonY, AllIcons.I_FLIP, 0xFFE080);
        swap.setToolTip(Component.translatable("gui.aeroworks.module.swap_output"));
        swap.withCallback(this::swapOutputRange);
        addRenderableWidget(swap);

        var done = new HoverTintIconButton(windowLeft + SAVE_X, barButtonY, AllIcons.I_CONFIRM, 0x80FF80);
        done.setToolTip(Component.translatable("gui.aeroworks.module.done"));
        done.withCallback(this::onClose);
        addRenderableWidget(done);
    }

    /** Swaps the output min and max values. */
    private void swapOutputRange() {
        ScrollInput minField = null;
        ScrollInput maxField = null;
        for (var field : numericFields) {
            if (field.number() == ChannelNumber.OUTPUT_MIN) minField = field.input();
            if (field.number() == ChannelNumber.OUTPUT_MAX) maxField = field.input();
        }
        // Does nothing when the channel offers neither output field or only one of them.
        if (minField == null || maxField == null) return;
        int min = minField.getState();
        int max = maxField.getState();
        // Both widgets are set before either value is sent, so the min and max go out already
        // swapped and neither reads a value overwritten mid-swap.
        minField.setState(max);
        maxField.setState(min);
        holder.setChannelNumber(localId, ChannelNumber.OUTPUT_MIN, max);
        holder.setChannelNumber(localId, ChannelNumber.OUTPUT_MAX, min);
    }

    /** The top of the scrolling row area, just below the title bar. */
    private int rowTop() {
        return windowTop + TITLE_BAR_HEIGHT;
    }

    /** The top of the bottom bar, which sits below the scrolling rows. */
    private int bottomBarTop() {
        return windowTop + TITLE_BAR_HEIGHT + rowAreaHeight;
    }

    /** The settings row's label key, in the {@code gui.aeroworks.module.number.*} family, derived from the enum name. */
    private static String labelKey(ChannelNumber number) {
        return "gui.aeroworks.module.number." + number.name().toLowerCase(Locale.ROOT);
    }

    /** A field's value shown with its unit. */
    private static String formatValue(ChannelNumber number, int value) {
        return switch (number) {
            case DEADZONE -> value + "px";
            case SENSITIVITY, SPRING_SPEED -> value + "%";
            case SPRING_DELAY -> value + "ms";
            case OUTPUT_MIN, OUTPUT_MAX, STEP_SIZE -> Integer.toString(value);
        };
    }

    @Override
    public void onClose() {
        // Once the module or channel is gone there is no menu to go back to, so the screen just
        // closes; otherwise done and escape both lead back to the module menu.
        if (invalid()) {
            super.onClose();
            return;
        }
        holder.reopenModuleMenu();
    }

    /** Doesn't pause the game, so a single-player module stays live around the window. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // close ourselves if the module was removed or swapped out from under us
        if (invalid()) minecraft.setScreen(null);
    }

    /** A scroll wheel over the row list scrolls it; one over a number field leaves that field's own scroll-to-adjust alone. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Widgets get the wheel first; a number field that is hovered also swallows it, even when
        // it declines, so the list never scrolls under the cursor.
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        for (var field : numericFields)
            if (field.input().isMouseOver(mouseX, mouseY)) return true;
        if (maxScroll > 0 && mouseX >= windowLeft && mouseX < windowLeft + WINDOW_WIDTH
                && mouseY >= rowTop() && mouseY < bottomBarTop()) {
            // Only the sign of the wheel delta is used, so each event moves exactly 30px however
            // fine the wheel reports; scrolling up lowers the offset.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY) * SCROLL_STEP, 0, maxScroll);
            return true;
        }
        return false;
    }

    /** Dims the world and draws the window's frame (title bar, rows and bottom bar) beneath the widgets. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);

        AeroworksGuiTextures.CONFIG_TITLE_BAR.render(g, windowLeft, windowTop);
        AeroworksGuiTextures.CONFIG_BOTTOM_BAR.render(g, windowLeft, bottomBarTop());

        int rowTop = rowTop();
        int rowBottom = bottomBarTop();
        // Clips the rows to the list area, so a row half scrolled out is cut at the title bar or
        // bottom bar.
        g.enableScissor(windowLeft, rowTop, windowLeft + WINDOW_WIDTH, rowBottom);
        for (var field : numericFields) {
            int rowY = rowTop + field.index() * ROW_PITCH - Math.round(renderedScroll);
            // Skips rows that lie wholly outside the list; partly visible ones are still drawn and
            // clipped.
            if (rowY + ROW_HEIGHT <= rowTop || rowY >= rowBottom) continue;
            AeroworksGuiTextures.CONFIG_ROW.render(g, windowLeft + ROW_X, rowY);

            int boxY = rowY + BOX_Y;
            var label = Component.translatable(labelKey(field.number()));
            AeroworksGuiTextures.CONFIG_LABEL_BOX.renderHStretched(g, windowLeft + LABEL_BOX_X, boxY, LABEL_BOX_WIDTH, LABEL_CAP, LABEL_CAP);
            g.drawString(font, label, windowLeft + LABEL_BOX_X + LABEL_TEXT_PAD, boxY + LABEL_TEXT_PAD, TEXT_COLOR, true);

            int valueX = windowLeft + VALUE_BOX_X;
            AeroworksGuiTextures.CONFIG_VALUE_BOX.renderHStretched(g, valueX, boxY, VALUE_BOX_WIDTH, VALUE_CAP_LEFT, VALUE_CAP_RIGHT);
            int innerX = valueX + VALUE_INNER_X;
            int innerY = boxY + VALUE_INNER_Y;
            // The extra bounds on mouseY stop a row scrolled partly off the list from showing its
            // hover tint over a bar.
            if (mouseX >= innerX && mouseX < innerX + VALUE_INNER_WIDTH && mouseY >= innerY && mouseY < innerY + VALUE_INNER_HEIGHT
                    && mouseY >= rowTop && mouseY < rowBottom)
                g.fill(innerX, innerY, innerX + VALUE_INNER_WIDTH, innerY + VALUE_INNER_HEIGHT, HOVER_FILL);
            var value = formatValue(field.number(), field.input().getState());
            // The value text is centered inside the 36px entry: a 12px-wide string starts at
            // innerX + 12.
            g.drawString(font, value, innerX + (VALUE_INNER_WIDTH - font.width(value)) / 2, boxY + LABEL_TEXT_PAD, TEXT_COLOR, true);
        }
        g.disableScissor();
    }

    /** Positions the number fields for the current scroll, draws the widgets, then the channel's title. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The stored scroll jumps by whole steps, while the drawn offset eases toward it once per
        // frame; both rows and fields use this eased value, so they move together.
        renderedScroll = ScrollAnimation.approach(renderedScroll, scroll);
        int rowTop = rowTop();
        int rowBottom = bottomBarTop();
        for (var field : numericFields) {
            int innerY = rowTop + field.index() * ROW_PITCH + BOX_Y + VALUE_INNER_Y - Math.round(renderedScroll);
            field.input().setY(innerY);
            // hide a field (so it draws and accepts clicks no longer) while its entry sits clipped outside the list
            boolean inside = innerY >= rowTop && innerY + VALUE_INNER_HEIGHT <= rowBottom;
            field.input().visible = inside;
            field.input().active = inside;
        }

        super.render(g, mouseX, mouseY, partialTick);

        var node = node();
        var channel = node == null ? null : node.type().channel(localId);
        // The title falls back to the raw local id when the channel's name key has no translation.
        if (channel != null) g.drawString(font, Component.translatableWithFallback(channel.displayNameKey(), localId),
                windowLeft + LABEL_BOX_X, windowTop + 4, TITLE_COLOR, false);
    }

    /** A travel button's icon for the current range. */
    private static ScreenElement travelIcon(ChannelTravel travel) {
        return switch (travel) {
            case FULL -> AeroworksIcons.TRAVEL_FULL;
            case NEGATIVE -> AeroworksIcons.TRAVEL_FORWARD;
            case POSITIVE -> AeroworksIcons.TRAVEL_BACKWARD;
        };
    }

    /** The travel button's tooltip, naming the current range: full travel, or only the channel's negative or positive side. */
    private static Component travelTooltip(ControlChannel channel, ChannelTravel travel) {
        if (travel == ChannelTravel.FULL) return Component.translatable("gui.aeroworks.module.range_full");
        boolean negative = travel == ChannelTravel.NEGATIVE;
        String only = channel.displayNameKey() + (negative ? ".negative" : ".positive");
        return Component.translatable("gui.aeroworks.module.range_only", Component.translatableWithFallback(only, negative ? "-" : "+"));
    }

    /** The bar-button icon for a setting. Latch flips between lock-closed and lock-open, so its icon reflects the current state. */
    private static ScreenElement iconFor(ModuleSetting setting, boolean value) {
        return switch (setting) {
            case SHOW_HUD -> AllIcons.I_VIEW_SCHEDULE;
            // Latch is the only setting whose icon depends on its value; the rest keep one icon
            // and only their selected state changes.
            case LATCH -> value ? AeroworksIcons.LOCK : AeroworksIcons.UNLOCK;
            case SPRING_BACK -> AllIcons.I_REFRESH;
            case INVERT_INPUT -> AeroworksIcons.INVERT_INPUT;
            case ANALOG_ACTIVE -> AllIcons.I_CONFIG_OPEN;
        };
    }

    /** A bar-button toggle's tooltip: the setting and its current state. */
    private static Component tooltipFor(ModuleSetting setting, boolean value) {
        String key = switch (setting) {
            case SHOW_HUD -> value ? "gui.aeroworks.module.hud_on" : "gui.aeroworks.module.hud_off";
            case LATCH -> value ? "gui.aeroworks.module.latch_on" : "gui.aeroworks.module.latch_off";
            case SPRING_BACK -> value ? "gui.aeroworks.joystick.spring_back_on" : "gui.aeroworks.joystick.spring_back_off";
            case INVERT_INPUT -> value ? "gui.aeroworks.module.invert_input_on" : "gui.aeroworks.module.invert_input_off";
            // The analog mode case is here only so the switch covers every setting; the screen
            // gives it no button.
            case ANALOG_ACTIVE -> value ? "gui.aeroworks.module.mode_analog" : "gui.aeroworks.module.mode_buttons";
        };
        return Component.translatable(key);
    }
}
