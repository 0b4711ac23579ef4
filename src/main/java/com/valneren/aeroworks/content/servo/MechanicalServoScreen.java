/*
 * Configuration dialog for one servo, read from the block entity in init and written back by a
 * packet in removed, which runs however the screen closes. The dial widget holds the working
 * start, end and direction; the two scroll inputs push edits into it through its setters, and tick
 * copies the dial's angles back into the inputs rounded to whole degrees, so a dial drag or reset
 * shows in the fields within one tick. The direction, confirm and reset buttons act only on the
 * dial or close the screen.
 */
package com.valneren.aeroworks.content.servo;

import com.valneren.aeroworks.AeroworksBlocks;
import com.valneren.aeroworks.foundation.gui.widget.HoverTintIconButton;
import com.valneren.aeroworks.foundation.gui.widget.WrappingScrollInput;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.simibubi.create.foundation.gui.widget.TooltipArea;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.List;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The servo's configuration dialog.
 */
public class MechanicalServoScreen extends AbstractSimiScreen {

    /**
     * One texture holds the window image in its top-left 122×203 pixels and the dial's indicator
     * sprites below it.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/mechanical_servo.png");

    private static final int WINDOW_WIDTH = 122;
    private static final int WINDOW_HEIGHT = 203;

    /**
     * Dial size and centre are in pixels relative to the window's top-left corner.
     */
    private static final int DIAL_DIAMETER = 90;
    private static final int DIAL_CENTER_X = 57;
    private static final int DIAL_CENTER_Y = 70;

    private static final int FIELD_WIDTH = 39;
    private static final int FIELD_HEIGHT = 18;
    private static final int START_FIELD_X = 50;
    private static final int START_FIELD_Y = 125;
    private static final int END_FIELD_X = 50;
    private static final int END_FIELD_Y = 148;

    private static final int ICON_BOX_WIDTH = 18;
    private static final int ICON_BOX_HEIGHT = 18;
    private static final int START_ICON_X = 25;
    private static final int START_ICON_Y = 125;
    private static final int END_ICON_X = 25;
    private static final int END_ICON_Y = 148;

    private static final int CONFIRM_X = 89;
    private static final int CONFIRM_Y = 179;

    private static final int RESET_X = 7;
    private static final int RESET_Y = 179;

    private static final float DEFAULT_START_ANGLE = 0f;
    private static final float DEFAULT_END_ANGLE = 90f;
    private static final SweepDirection DEFAULT_DIRECTION = SweepDirection.CW;

    /**
     * Tint the reset icon takes on hover.
     */
    private static final int RESET_HOVER_RGB = 0xFF8080;
    /**
     * X 128 lies beyond the 122-pixel window width, so the block preview sits to the right of the
     * background image.
     */
    private static final int PREVIEW_OFFSET_X = 128;
    private static final int PREVIEW_OFFSET_Y = 147;
    private static final int PREVIEW_SCALE = 5;
    private static final int WINDOW_X_OFFSET = -20;

    private static final int TITLE_COLOR = 0x592424;
    private static final int VALUE_COLOR = 0xFFFFFFFF;

    private final MechanicalServoBlockEntity be;

    private MechanicalServoDialWidget dial;
    private ScrollInput startInput;
    private ScrollInput endInput;
    private IconButton directionButton;
    private IconButton confirmButton;
    private IconButton resetButton;

    public MechanicalServoScreen(MechanicalServoBlockEntity be) {
        super(Component.translatable("block.aeroworks.mechanical_servo"));
        this.be = be;
    }

    /** Opens the screen for {@code be}. */
    public static void open(MechanicalServoBlockEntity be) {
        Minecraft.getInstance().setScreen(new MechanicalServoScreen(be));
    }

    @Override
    protected void init() {
        // Size and offset are set before super.init(), which positions guiLeft and guiTop from
        // them.
        setWindowSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setWindowOffset(WINDOW_X_OFFSET, 0);
        super.init();

        int left = guiLeft;
        int top = guiTop;

        float startInit = be.getStartAngle();
        float endInit = be.getEndAngle();
        SweepDirection dirInit = be.getDirection();

        // Converts the centre to a top-left corner: left + 57 − 45 = left + 12 and top + 70 − 45 =
        // top + 25.
        int dialX = left + DIAL_CENTER_X - DIAL_DIAMETER / 2;
        int dialY = top + DIAL_CENTER_Y - DIAL_DIAMETER / 2;
        dial = new MechanicalServoDialWidget(dialX, dialY, DIAL_DIAMETER, startInit, endInit, dirInit);
        addRenderableWidget(dial);

        // The icon lambda reads the dial on every render, so a toggle shows at once without
        // rebuilding the button.
        ScreenElement directionIcon = (g, x, y) ->
                (dial.getDirection() == SweepDirection.CW ? AllIcons.I_REFRESH : AllIcons.I_ROTATE_CCW).render(g, x, y);
        // Centers the 18px button inside the dial
        int buttonX = dialX + DIAL_DIAMETER / 2 - 9;
        int buttonY = dialY + DIAL_DIAMETER / 2 - 9;
        directionButton = new IconButton(buttonX, buttonY, directionIcon);
        // Toggles CW to CCW; any direction other than CW becomes CW.
        directionButton.withCallback(() -> dial.setDirection(
                dial.getDirection() == SweepDirection.CW ? SweepDirection.CCW : SweepDirection.CW));
        directionButton.setToolTip(Component.translatable("gui.aeroworks.mechanical_servo.direction_toggle"));
        addRenderableWidget(directionButton);

        // The initial field value is the stored angle rounded and folded into 0–359: 359.6 → 360 →
        // 0 and −10 → 350.
        startInput = new WrappingScrollInput(left + START_FIELD_X, top + START_FIELD_Y, FIELD_WIDTH, FIELD_HEIGHT)
                .withRange(0, 360)
                .titled(Component.translatable("gui.aeroworks.mechanical_servo.start"))
                .calling(dial::setStartAngle)
                .setState(Math.floorMod(Math.round(startInit), 360));
        addRenderableWidget(startInput);

        endInput = new WrappingScrollInput(left + END_FIELD_X, top + END_FIELD_Y, FIELD_WIDTH, FIELD_HEIGHT)
                .withRange(0, 360)
                .titled(Component.translatable("gui.aeroworks.mechanical_servo.end"))
                .calling(dial::setEndAngle)
                .setState(Math.floorMod(Math.round(endInit), 360));
        addRenderableWidget(endInput);

        confirmButton = new IconButton(left + CONFIRM_X, top + CONFIRM_Y, AllIcons.I_CONFIRM);
        // Confirm only closes the screen; saving happens in removed.
        confirmButton.withCallback(this::onClose);
        confirmButton.setToolTip(Component.translatable("gui.aeroworks.mechanical_servo.confirm"));
        addRenderableWidget(confirmButton);

        resetButton = new HoverTintIconButton(left + RESET_X, top + RESET_Y, AllIcons.I_TRASH, RESET_HOVER_RGB);
        // Reset writes defaults only into the dial; the number fields catch up on the next tick.
        resetButton.withCallback(() -> {
            dial.setStartAngle(DEFAULT_START_ANGLE);
            dial.setEndAngle(DEFAULT_END_ANGLE);
            dial.setDirection(DEFAULT_DIRECTION);
        });
        resetButton.setToolTip(Component.translatable("gui.aeroworks.mechanical_servo.reset"));
        addRenderableWidget(resetButton);

        // Hover areas over the icons beside each field show that field's title.
        addRenderableWidget(new TooltipArea(left + START_ICON_X, top + START_ICON_Y, ICON_BOX_WIDTH, ICON_BOX_HEIGHT)
                .withTooltip(List.of(Component.translatable("gui.aeroworks.mechanical_servo.start"))));
        addRenderableWidget(new TooltipArea(left + END_ICON_X, top + END_ICON_Y, ICON_BOX_WIDTH, ICON_BOX_HEIGHT)
                .withTooltip(List.of(Component.translatable("gui.aeroworks.mechanical_servo.end"))));
    }

    @Override
    public void tick() {
        super.tick();
        syncInputFromDial(startInput, dial.getStartAngle());
        syncInputFromDial(endInput, dial.getEndAngle());
    }

    private static void syncInputFromDial(ScrollInput input, float dialValue) {
        // Writes only when the rounded dial angle differs from the field, e.g. a shift-dragged
        // 44.6° shows as 45 and is then left alone.
        int target = Math.floorMod(Math.round(dialValue), 360);
        if (input.getState() != target) input.setState(target);
    }

    @Override
    protected void renderWindow(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Copies the 122×203 window region from the 256×256 texture.
        g.blit(BACKGROUND, guiLeft, guiTop, 0, 0, WINDOW_WIDTH, WINDOW_HEIGHT, 256, 256);
        g.drawString(font, title, guiLeft + 4, guiTop + 4, TITLE_COLOR, false);
        // Fields show the input states, which trail the dial by at most one tick.
        drawValueText(g, START_FIELD_X, START_FIELD_Y, startInput.getState());
        drawValueText(g, END_FIELD_X, END_FIELD_Y, endInput.getState());
        renderBlockPreview(g);
    }

    private void renderBlockPreview(GuiGraphics g) {
        GuiGameElement.of(AeroworksBlocks.MECHANICAL_SERVO.asStack())
                .<GuiGameElement.GuiRenderBuilder>at(guiLeft + PREVIEW_OFFSET_X, guiTop + PREVIEW_OFFSET_Y, -200)
                .scale(PREVIEW_SCALE)
                .render(g);
    }

    private void drawValueText(GuiGraphics g, int fieldX, int fieldY, int value) {
        String text = value + CreateLang.translateDirect("generic.unit.degrees").getString();
        // Centres the text in the 39×18 field; with a 9-pixel line height the text top lands 5
        // pixels below the field's top, one lower than exact centring.
        int textX = guiLeft + fieldX + (FIELD_WIDTH - font.width(text)) / 2;
        int textY = guiTop + fieldY + (FIELD_HEIGHT - font.lineHeight) / 2 + 1;
        g.drawString(font, text, textX, textY, VALUE_COLOR, true);
    }

    @Override
    public void removed() {
        super.removed();
        // Passes the dial's float angles rather than the rounded field states, so shift-dragged
        // fractions are not lost here.
        PacketDistributor.sendToServer(new C2SServoUpdateConfig(
                be.getBlockPos(),
                dial.getStartAngle(),
                dial.getEndAngle(),
                dial.getDirection()));
    }
}
