package com.valneren.aeroworks.content.controls.module;

import com.mojang.blaze3d.platform.InputConstants;
import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.content.controls.ScrollAnimation;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.console.ConsoleScreen;
import com.valneren.aeroworks.content.controls.console.ConsoleScreenOpener;
import com.valneren.aeroworks.content.controls.socket.ConsoleSocket;
import com.valneren.aeroworks.foundation.gui.AeroworksGuiTextures;
import com.valneren.aeroworks.foundation.gui.widget.HoverTintIconButton;
import com.valneren.aeroworks.foundation.input.AnalogCapture;
import com.valneren.aeroworks.foundation.input.AnalogCaptureOverlay;
import com.valneren.aeroworks.foundation.input.GamepadInput;
import com.valneren.aeroworks.foundation.input.InputSource;
import com.simibubi.create.content.trains.station.NoShadowFontWrapper;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Module configuration screen: one row per control column (an axis's two directions share one
 * two-band row), each with a label, a bind box, two frequency cells and a gear that opens the
 * channel settings. Axis rows also carry a keyboard/mouse mode toggle driven by
 * {@link ModuleSetting#ANALOG_ACTIVE}; in mouse mode a single box shows the analog source.
 */
public class ModuleScreen extends AbstractSimiContainerScreen<ModuleMenu> {

    private static final int TITLE_COLOR = 0x592424;
    /** Label and bind-box text color. */
    private static final int TEXT_COLOR = 0xFFFFFF;

    /** Row heights and spacing. */
    private static final int SINGLE_HEIGHT = 30;
    private static final int PAIR_HEIGHT = 52;
    private static final int ROW_GAP = 1;
    private static final int SCROLL_STEP = 30;

    private static final int CELL = 16;

    /** Band offsets relative to the group top. */
    private static final int BAND_A = 6;
    private static final int BAND_B = 28;
    /** Top of the centered band of a pair row (mode toggle, gear, analog box). */
    private static final int BAND_CENTER = 17;
    /** Band height; the text is offset by {@link #BAND_TEXT} inside it. */
    private static final int BAND_H = 18;
    private static final int BAND_TEXT = 5;

    /** Label column to the left of the bind box. */
    private static final int LABEL_X = 9;
    private static final int LABEL_W = 48;

    /**
     * Bind box, drawn horizontally stretched with {@link #BOX_CAP_LEFT}/{@link #BOX_CAP_RIGHT} caps.
     * The source text starts at {@link #BOX_TEXT_X} and is truncated to the width minus {@link #BOX_TEXT_INSET}.
     */
    private static final int BOX_X = LABEL_X + LABEL_W + 5;
    private static final int BOX_TEXT_X = BOX_X + 7;
    private static final int BOX_TEXT_INSET = 10;
    /** Bind box width of a single row and of an axis row. */
    private static final int SINGLE_BOX_W = 91;
    private static final int AXIS_BOX_W = 69;
    private static final int BOX_CAP_LEFT = 8;
    private static final int BOX_CAP_RIGHT = 5;

    /** The two frequency cells of a band. */
    private static final int FREQ1_X = 165;
    private static final int FREQ2_X = 183;

    /** Keyboard/mouse mode toggle of an axis row. */
    private static final int MODE_X = 135;

    /** Gear opening the channel settings, at the right end of each row. */
    private static final int GEAR_X = 211;
    /** Translucent washes over controls while hovered or capturing. */
    private static final int BIND_TINT_HOVER = 0x30FFFFFF;
    private static final int BIND_TINT_CAPTURE = 0x80FFFF80;
    private static final int SLOT_TINT_HOVER =  0x80FFFFFF;

    /** Dark wash behind the rename pen on hover. */
    private static final int NAME_TINT_HOVER = 0x20000000;

    /** Rename field width, pen icon size and gap, and the height of the clickable title bar. */
    private static final int NAME_BOX_WIDTH = 150;
    private static final int NAME_PEN_SIZE = 13;
    private static final int NAME_PEN_GAP = 5;
    private static final int NAME_BAR_HEIGHT = 14;
    private static final String ELLIPSIS = "...";

    /** Bottom button row. */
    private static final int BUTTON_Y = 129;
    private static final int ORIENTATION_BUTTON_X = 9;
    private static final int CLEAR_BUTTON_X = 198;
    private static final int SAVE_BUTTON_X = 226;

    /** Mode cue icons, drawn at 16×16. */
    private static final ScreenElement MOUSE_ICON = iconBlit("mouse");
    private static final ScreenElement KEYBOARD_ICON = iconBlit("keyboard");

    /** One row: a single column, or an axis's negative and positive column. */
    private record Group(int columnA, int columnB, int top, int height) {
        boolean pair() {
            // columnB is -1 for single rows, which is what makes this test the row-kind flag.
            return columnB >= 0;
        }
    }

    private final List<Group> groups = new ArrayList<>();
    /** Capture of Mouse Delta.* sources (see {@link AnalogCapture}). */
    private final AnalogCapture analogCapture = new AnalogCapture();
    private int contentHeight;
    private int scroll;
    private float renderedScroll;
    /** The column awaiting the next key/button press; {@code -1} = not recording. */
    private int capturingColumn = -1;
    /** Previous-poll gamepad button state for rising-edge detection; {@code null} while idle. */
    @Nullable
    private boolean[] padButtonsPrev;
    /** Previous-poll raw digital state for rising-edge detection; {@code null} while idle. */
    @Nullable
    private Map<String, GamepadInput.RawDigital> rawDigitalPrev;
    /** The column awaiting an analog source choice; {@code -1} = none. */
    private int capturingAnalogColumn = -1;
    /** The rename title field, inactive outside editing. {@code null} until {@link #init()}. */
    @Nullable
    private EditBox nameBox;
    /**
     * The name last sent (initially the title). {@link #commitName} sends only an actual
     * change, and esc restores this.
     */
    private String lastSentName;

    public ModuleScreen(ModuleMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        lastSentName = title.getString();
    }

    /** The held module, or {@code null} while there is no holder. */
    @Nullable
    private MountedModule module() {
        return menu.contentHolder == null ? null : menu.contentHolder.module();
    }

    /** The module's config, or {@code null} while there is no module. */
    @Nullable
    private ModuleConfig config() {
        MountedModule module = module();
        return module == null ? null : module.config();
    }

    private void buildGroups() {
        groups.clear();
        List<ModuleColumn> columns = menu.columns();
        int top = 0;
        // A non-button negative column directly followed by a column of the same channel forms one pair row;
        // everything else is a single row.
        for (int i = 0; i < columns.size();) {
            ModuleColumn first = columns.get(i);
            // An axis is only paired when its negative column comes first and the next column has
            // the same channel; a positive column listed first, or a lone direction, becomes a
            // single row.
            boolean pair = !first.isButton()
                    && !first.positive()
                    && i + 1 < columns.size()
                    && columns.get(i + 1).channel() == first.channel();
            int height = pair ? PAIR_HEIGHT : SINGLE_HEIGHT;
            groups.add(new Group(i, pair ? i + 1 : -1, top, height));
            top += height + ROW_GAP;
            // Paired rows consume two columns, so Group.columnB is always columnA + 1.
            i += pair ? 2 : 1;
        }
        // Content height is the last row's bottom without its trailing gap, plus 2px top inset and
        // 4px bottom margin; an empty list stays 0 so nothing scrolls. Example: one single row
        // gives 30 + 1 - 1 + 6 = 36.
        contentHeight = top == 0 ? 0 : top - ROW_GAP + ModuleMenu.LIST_PAD_TOP + ModuleMenu.LIST_PAD_BOTTOM;
    }

    @Override
    protected void init() {
        setWindowSize(menu.imageWidth(), menu.imageHeight());
        super.init();
        buildGroups();
        int left = leftPos;
        int top = topPos;
        titleLabelX = 8;
        titleLabelY = 4;
        inventoryLabelX = 45;
        inventoryLabelY = 157;
        // Keep a name being typed across re-inits.
        String name = nameBox == null ? title.getString() : nameBox.getValue();
        nameBox = new EditBox(new NoShadowFontWrapper(font), left + titleLabelX, top + titleLabelY,
                NAME_BOX_WIDTH, 10, Component.translatable("gui.aeroworks.module.rename"));
        nameBox.setBordered(false);
        nameBox.setMaxLength(MountedModule.NAME_MAX_LENGTH);
        nameBox.setTextColor(TITLE_COLOR);
        nameBox.setValue(name);
        // The field stays inactive until the title bar is clicked, so it does not take focus or
        // typing on its own.
        nameBox.active = false;
        addRenderableWidget(nameBox);

        int bottom = top + BUTTON_Y;
        // Orientation (90° steps) only for modules without a fixed orientation.
        MountedModule mounted = menu.contentHolder == null ? null : menu.contentHolder.module();
        // With no module yet, the orientation button is still offered; its callback does nothing
        // until a module is present.
        if (mounted == null || !mounted.type().fixedOrientation()) {
            IconButton orientation = new IconButton(left + ORIENTATION_BUTTON_X, bottom, AllIcons.I_ROTATE_CCW);
            orientation.setToolTip(orientationTooltip());
            orientation.withCallback(() -> {
                ModuleHolder h = menu.contentHolder;
                MountedModule node = h == null ? null : h.module();
                if (node == null) {
                    return;
                }
                // Orientation cycles through 0, 90, 180, 270 and wraps: 270 + 90 = 360 % 360 = 0.
                h.setOrientation((node.config().orientation() + 90) % 360);
                // The tooltip is rebuilt from the config, so it shows the new angle only once the
                // holder has applied it locally.
                orientation.setToolTip(orientationTooltip());
            });
            addRenderableWidget(orientation);
        }
        IconButton clearButton = new HoverTintIconButton(left + CLEAR_BUTTON_X, bottom, AllIcons.I_TRASH, 0xFF8080);
        clearButton.withCallback(() -> {
            ModuleHolder holder = menu.contentHolder;
            if (holder != null) {
                holder.clearFrequencies();
            }
        });
        clearButton.setToolTip(Component.translatable("gui.aeroworks.joystick.clear_frequencies"));
        addRenderableWidget(clearButton);
        IconButton confirmButton = new HoverTintIconButton(left + SAVE_BUTTON_X, bottom, AllIcons.I_CONFIRM, 0x80FF80);
        confirmButton.withCallback(this::onClose);
        confirmButton.setToolTip(Component.translatable("gui.aeroworks.module.done"));
        addRenderableWidget(confirmButton);
    }

    /** The orientation button's tooltip with the module's current orientation. */
    private Component orientationTooltip() {
        ModuleHolder h = menu.contentHolder;
        MountedModule node = h == null ? null : h.module();
        int degrees = node == null ? 0 : node.config().orientation();
        return Component.translatable("gui.aeroworks.module.orientation", degrees);
    }

    private int listLeft() {
        return leftPos + ModuleMenu.LIST_LEFT;
    }

    private int listTop() {
        return topPos + ModuleMenu.LIST_TOP;
    }

    /** X of the row art, inset 8px from the screen's left edge. */
    private int rowLeft() {
        return leftPos + ModuleMenu.ROW_LEFT;
    }

    private int groupTop(Group group) {
        // renderedScroll is the eased value, so drawing and hit tests follow the animation rather
        // than the target scroll.
        return (int) (listTop() + ModuleMenu.LIST_PAD_TOP + group.top() - renderedScroll);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        ModuleHolder holder = menu.contentHolder;
        // Losing the holder, its validity or its module closes the screen, which keeps later ticks
        // from using a stale holder.
        if (holder == null || !holder.valid() || module() == null) {
            onClose();
            return;
        }
        // tick() returns a source only when the capture has chosen one; null is ignored in
        // commitAnalogSource.
        commitAnalogSource(analogCapture.tick());
        tickGamepadBindCapture();
        // The content may have shrunk since the last tick.
        clampScroll();
        // Keep the idle name field scrolled to its end.
        if (nameBox != null && getFocused() != nameBox) {
            nameBox.setCursorPosition(nameBox.getValue().length());
            nameBox.setHighlightPos(nameBox.getCursorPosition());
        }
    }

    /**
     * Gamepad capture for a keyboard bind: while a column is capturing, the first newly pressed
     * gamepad button or raw digital input is bound to it.
     */
    private void tickGamepadBindCapture() {
        // Clearing the previous states when idle makes the next capture start fresh, so a button
        // already held at start does not count as a new press.
        if (capturingColumn < 0) {
            padButtonsPrev = null;
            rawDigitalPrev = null;
            return;
        }
        // The previous-state array is threaded through each poll; its returned value must be
        // stored or every poll would see all held buttons as new.
        padButtonsPrev = GamepadInput.pollButtonEdges(padButtonsPrev, (button, pressed) -> {
            // Only the first press binds; later edges in the same poll are ignored.
            if (pressed && capturingColumn >= 0) {
                sendBind(capturingColumn, InputSource.gamepadButton(button));
                capturingColumn = -1;
            }
        });
        // Gamepad buttons are polled first, so if both a button and a raw digital input rise in
        // the same tick the button wins.
        rawDigitalPrev = GamepadInput.pollRawDigitalEdges(rawDigitalPrev,
                InputSource.rawDigitalNamer((source, pressed) -> {
                    if (pressed && capturingColumn >= 0) {
                        sendBind(capturingColumn, source);
                        capturingColumn = -1;
                    }
                }));
    }

    @Override
    public void onClose() {
        // The holder is read before super.onClose, which may tear the menu down.
        ModuleHolder holder = menu.contentHolder;
        super.onClose();
        // A module in a console socket returns to the console overview, if the console still exists and has one.
        if (holder instanceof ConsoleSocket console) {
            if (!console.be().isRemoved() && ConsoleScreenOpener.hasOverview(console.be())) {
                minecraft.setScreen(new ConsoleScreen(console.be()));
            }
        }
    }

    // =======================================================================================
    // Scroll
    // =======================================================================================

    private void clampScroll() {
        // 108 is the visible list height; content up to that size gives max 0, so the list never
        // scrolls. Example: content 160 allows a scroll of 0..52.
        int max = Math.max(0, contentHeight - ModuleMenu.LIST_HEIGHT);
        scroll = Mth.clamp(scroll, 0, max);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While the analog capture is open the wheel does nothing, so the list cannot scroll
        // beneath the overlay.
        if (analogCapture.active()) {
            return true;
        }
        // In key capture, the wheel direction is bound as a pseudo-key instead of scrolling.
        if (capturingColumn >= 0 && scrollY != 0) {
            commitBind(scrollY > 0 ? "mouse.wheel.up" : "mouse.wheel.down");
            return true;
        }
        if (inList(mouseX, mouseY) && contentHeight > ModuleMenu.LIST_HEIGHT) {
            // Each wheel notch moves exactly one SCROLL_STEP regardless of the reported magnitude;
            // wheel up (positive scrollY) scrolls toward the top.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY) * SCROLL_STEP, 0, contentHeight - ModuleMenu.LIST_HEIGHT);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private boolean inList(double mx, double my) {
        // 251 by 108 is the list viewport; it must match the scissor in renderList and the 108
        // used in the scroll limits.
        return mx >= listLeft() && mx < listLeft() + ModuleMenu.LIST_WIDTH
                && my >= listTop() && my < listTop() + ModuleMenu.LIST_HEIGHT;
    }

    // =======================================================================================
    // Background
    // =======================================================================================

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        AeroworksGuiTextures.MODULE_BACKGROUND.render(g, left, top);
        // The rename pen after the title, hidden while editing.
        if (nameBox != null && !nameBox.isFocused()) {
            // The pen follows the text but never goes past the field width, so with a long name it
            // sits at NAME_BOX_WIDTH + gap.
            int textEnd = Math.min(font.width(nameBox.getValue()), NAME_BOX_WIDTH);
            int penX = left + titleLabelX + textEnd + NAME_PEN_GAP;
            // The 13px pen is raised 3px to center it on the 10px-high title line.
            int penY = top + titleLabelY - 3;
            if (nameBarHovered(mouseX, mouseY)) {
                g.fill(penX, penY, penX + NAME_PEN_SIZE, penY + NAME_PEN_SIZE, NAME_TINT_HOVER);
            }
            AllGuiTextures.STATION_EDIT_NAME.render(g, penX, penY);
        }
        renderPlayerInventory(g, getLeftOfCentered(AllGuiTextures.PLAYER_INVENTORY.getWidth()), top + ModuleMenu.PLAYER_INV_Y);
        // The eased scroll approaches the target once per background frame; groupTop reads it, so
        // hit tests lag the wheel the same way the art does.
        renderedScroll = ScrollAnimation.approach(renderedScroll, scroll);
        renderList(g, mouseX, mouseY);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        int x = listLeft();
        int y = listTop();
        int w = ModuleMenu.LIST_WIDTH;
        int h = ModuleMenu.LIST_HEIGHT;
        g.enableScissor(x, y, x + w, y + h);
        MountedModule module = module();
        if (module != null) {
            for (Group group : groups) {
                int groupTop = groupTop(group);
                // Rows wholly above or below the 108px window are skipped; partly visible rows are
                // drawn and clipped by the scissor.
                if (groupTop + group.height() < y || groupTop > y + h) {
                    continue;
                }
                renderGroup(g, group, groupTop, mouseX, mouseY, module);
            }
        }
        g.disableScissor();
    }

    // =======================================================================================
    // Row
    // =======================================================================================

    /**
     * One row: label, bind box (only once the module has a config), frequency cells and gear.
     * A pair row has two bands; in analog mode a single analog box sits in the center band
     * instead of the two bind boxes, and the mode toggle shows the mouse or keyboard icon.
     */
    private void renderGroup(GuiGraphics g, Group group, int groupTop, int mouseX, int mouseY, MountedModule module) {
        int x = rowLeft();
        List<ModuleColumn> cols = menu.columns();
        ModuleColumn a = cols.get(group.columnA());
        // Without a config, the bind boxes and the mode toggle are left out, and their hit tests
        // return -1 to match.
        boolean configured = config() != null;
        if (!group.pair()) {
            AeroworksGuiTextures.MODULE_ROW.render(g, x, groupTop);
            renderLabel(g, a, x, groupTop + BAND_A);
            if (configured) {
                renderBindBox(g, group.columnA(), a, x, groupTop + BAND_A, SINGLE_BOX_W, false, mouseX, mouseY);
            }
            // Frequency cells sit 1px below the band top to center the 16px item in the 18px band.
            renderFreqPair(g, a, x, groupTop + BAND_A + 1, module, mouseX, mouseY);
            renderGear(g, group, x, groupTop + BAND_A, mouseX, mouseY);
        } else {
            ModuleColumn b = cols.get(group.columnB());
            AeroworksGuiTextures.MODULE_ROW_AXIS.render(g, x, groupTop);
            renderLabel(g, a, x, groupTop + BAND_A);
            renderLabel(g, b, x, groupTop + BAND_B);
            // A pair row's mode comes from its negative column's channel; both directions share
            // that channel's ANALOG_ACTIVE flag.
            boolean analog = analogDriven(a);
            if (configured) {
                if (analog) {
                    // In analog mode the box belongs to columnA, and the analog source is stored
                    // per channel, not per direction.
                    renderBindBox(g, group.columnA(), a, x, groupTop + BAND_CENTER, AXIS_BOX_W, true, mouseX, mouseY);
                } else {
                    renderBindBox(g, group.columnA(), a, x, groupTop + BAND_A, AXIS_BOX_W, false, mouseX, mouseY);
                    renderBindBox(g, group.columnB(), b, x, groupTop + BAND_B, AXIS_BOX_W, false, mouseX, mouseY);
                }
                // Mode toggle: mouse icon in analog mode, keyboard icon otherwise.
                if (modeToggleAt(mouseX, mouseY) == group.columnA()) {
                    g.fill(x + MODE_X + 1, groupTop + BAND_CENTER + 1,
                            x + MODE_X + 1 + CELL, groupTop + BAND_CENTER + 1 + CELL, BIND_TINT_HOVER);
                }
                (analog ? MOUSE_ICON : KEYBOARD_ICON).render(g, x + MODE_X + 1, groupTop + BAND_CENTER + 1);
            }
            renderFreqPair(g, a, x, groupTop + BAND_A + 1, module, mouseX, mouseY);
            renderFreqPair(g, b, x, groupTop + BAND_B + 1, module, mouseX, mouseY);
            renderGear(g, group, x, groupTop + BAND_CENTER, mouseX, mouseY);
        }
    }

    private void renderLabel(GuiGraphics g, ModuleColumn column, int x, int cy) {
        g.drawString(font, fit(columnLabel(column).getString(), LABEL_W),
                x + LABEL_X, cy + BAND_TEXT, TEXT_COLOR, true);
    }

    /**
     * Bind box stretched to {@code width} between its caps, with a wash while hovered or capturing,
     * and the bound source (or capture prompt) as text.
     */
    private void renderBindBox(GuiGraphics g, int column, ModuleColumn moduleColumn, int x, int y, int width, boolean analog, int mouseX, int mouseY) {
        int boxX = x + BOX_X;
        AeroworksGuiTextures.MODULE_BIND_BOX.renderHStretched(g, boxX, y, width, BOX_CAP_LEFT, BOX_CAP_RIGHT);
        boolean listening = analog ? capturingAnalogColumn == column : capturingColumn == column;
        boolean hovered = bindAreaAt(mouseX, mouseY) == column;
        if (listening || hovered) {
            // The wash starts 4px inside the left cap and leaves a 1px border on the other three
            // sides.
            g.fill(boxX + BOX_CAP_LEFT - 4, y + 1, boxX + width - 1, y + BAND_H - 1,
                    listening ? BIND_TINT_CAPTURE : BIND_TINT_HOVER);
        }
        // Text is truncated to the box width minus the inset. Example: an axis box gives 69 - 10 =
        // 59px.
        int textCap = width - BOX_TEXT_INSET;
        g.drawString(font, analog ? analogText(moduleColumn, listening, textCap) : bindText(moduleColumn, listening, textCap),
                x + BOX_TEXT_X, y + BAND_TEXT, TEXT_COLOR, true);
    }

    /** Gear icon with a hover wash. */
    private void renderGear(GuiGraphics g, Group group, int x, int cy, int mouseX, int mouseY) {
        if (gearAt(mouseX, mouseY) == group.columnA()) {
            g.fill(x + GEAR_X + 1, cy + 1, x + GEAR_X + 1 + CELL, cy + 1 + CELL, BIND_TINT_HOVER);
        }
        AllIcons.I_CONFIG_OPEN.render(g, x + GEAR_X + 1, cy + 1);
    }

    /** The column's two frequency cells ({@link #FREQ1_X}/{@link #FREQ2_X}) in the given band. */
    private void renderFreqPair(GuiGraphics g, ModuleColumn column, int x, int cy, MountedModule module,
                                int mouseX, int mouseY) {
        renderFreq(g, column.configSlotFirst(), x + FREQ1_X, cy, module, column, mouseX, mouseY);
        // A column's two frequency slots are always configSlotFirst and the slot after it.
        renderFreq(g, column.configSlotFirst() + 1, x + FREQ2_X, cy, module, column, mouseX, mouseY);
    }

    /** One frequency cell: its item and a hover wash. */
    private void renderFreq(GuiGraphics g, int slot, int cellX, int cellY, MountedModule module,
                            ModuleColumn column, int mouseX, int mouseY) {
        ItemStack held = module.channelConfig(column.channel()).frequencyItems().get(slot);
        if (!held.isEmpty()) {
            g.renderItem(held, cellX, cellY);
        }
        // The in-list check keeps cells scrolled out under the scissor from showing a hover wash.
        if (inList(mouseX, mouseY)
                && mouseX >= cellX && mouseX < cellX + CELL
                && mouseY >= cellY && mouseY < cellY + CELL) {
            g.fill(cellX, cellY, cellX + CELL, cellY + CELL, SLOT_TINT_HOVER);
        }
    }

    /** Truncate {@code text} with {@link #ELLIPSIS} so it is no wider than {@code cap} px. */
    private String fit(String text, int cap) {
        if (font.width(text) <= cap) {
            return text;
        }
        // The ellipsis width is reserved before cutting, so the result including "..." stays
        // within cap.
        return font.plainSubstrByWidth(text, cap - font.width(ELLIPSIS)) + ELLIPSIS;
    }

    private String bindText(ModuleColumn column, boolean listening, int cap) {
        if (listening) {
            return fit(Component.translatable("gui.aeroworks.joystick.bind_capture_prompt").getString(), cap);
        }
        String bind = bindFor(column);
        // An unbound column shows an empty box; the tooltip explains the unbound state instead.
        return bind.isEmpty() ? "" : fit(InputSource.displayName(bind).getString(), cap);
    }

    /** The analog box text: the source's name, empty while capturing or unbound. */
    private String analogText(ModuleColumn column, boolean listening, int cap) {
        if (listening) {
            return "";
        }
        String source = analogSourceFor(column);
        return source.isEmpty() ? "" : fit(InputSource.displayName(source).getString(), cap);
    }

    /** The channel's analog source; {@code ""} if none. */
    private String analogSourceFor(ModuleColumn column) {
        MountedModule module = module();
        return module == null ? "" : module.channelConfig(column.channel()).analogSource();
    }

    /** Whether the column is an axis with {@code ANALOG_ACTIVE} on. */
    private boolean analogDriven(ModuleColumn column) {
        if (!(column.channel() instanceof ControlChannel.Axis)) {
            return false;
        }
        MountedModule module = module();
        return module != null && module.channelConfig(column.channel()).analogActive();
    }
    // =======================================================================================
    // Ghost-ingredient targets: the hand-drawn frequency cells in screen coordinates,
    // filled through {@link #acceptGhostFrequency}.
    // =======================================================================================

    /** One drawn frequency cell: screen bounds plus its column and slot. */
    public record FreqCell(Rect2i area, int column, int slot) {}

    @Override
    public List<Rect2i> getExtraAreas() {
        // No areas are reserved outside the screen for other overlays.
        return List.of();
    }

    /** All fully visible frequency cells. */
    public List<FreqCell> freqCellTargets() {
        List<FreqCell> target = new ArrayList<>();
        List<ModuleColumn> cols = menu.columns();
        for (Group group : groups) {
            int groupTop = groupTop(group);
            addCellTargets(target, groupTop + BAND_A + 1, group.columnA(), cols);
            if (group.pair()) {
                addCellTargets(target, groupTop + BAND_B + 1, group.columnB(), cols);
            }
        }
        return target;
    }

    private void addCellTargets(List<FreqCell> target, int cellY, int column, List<ModuleColumn> cols) {
        int top = listTop();
        // Only cells wholly inside the visible list.
        if (cellY < top || cellY + CELL > top + ModuleMenu.LIST_HEIGHT) {
            return;
        }
        int x = rowLeft();
        ModuleColumn col = cols.get(column);
        // The cell rects use the same offsets as renderFreq, so drop targets line up with the
        // drawn items.
        target.add(new FreqCell(new Rect2i(x + FREQ1_X, cellY, CELL, CELL), column, col.configSlotFirst()));
        target.add(new FreqCell(new Rect2i(x + FREQ2_X, cellY, CELL, CELL), column, col.configSlotFirst() + 1));
    }

    /** Sets a ghost-dropped stack into a frequency cell, the same as a click with that stack carried. */
    public void acceptGhostFrequency(int column, int slot, ItemStack stack) {
        sendFrequency(column, slot, stack);
    }

    // =======================================================================================
    // Text
    // =======================================================================================

    /** A column's label: the channel name for buttons, with a {@code .positive}/{@code .negative} suffix for axes. */
    private Component columnLabel(ModuleColumn column) {
        String base = column.channel().displayNameKey();
        if (column.isButton()) {
            // When there is no translation, the column's local id is the fallback text.
            return Component.translatableWithFallback(base, column.localId());
        }
        String key = base + (column.positive() ? ".positive" : ".negative");
        return Component.translatableWithFallback(key, column.localId() + (column.positive() ? " +" : " -"));
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // The title is the rename EditBox and the rows draw their own labels.
    }

    // =======================================================================================
    // Tooltips
    // =======================================================================================

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // No tooltips over the analog capture overlay.
        if (analogCapture.active()) {
            return;
        }
        if (nameBarHovered(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.aeroworks.module.rename"),
                    Component.translatable("gui.aeroworks.module.rename_reset").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
            return;
        }
        // Order matters: gear, mode toggle, bind box and cell do not overlap, and the title bar is
        // checked first.
        int gear = gearAt(mouseX, mouseY);
        if (gear >= 0) {
            renderGearTooltip(g, mouseX, mouseY);
            return;
        }
        int modeToggle = modeToggleAt(mouseX, mouseY);
        if (modeToggle >= 0) {
            renderModeTooltip(g, mouseX, mouseY, modeToggle);
            return;
        }
        int bindArea = bindAreaAt(mouseX, mouseY);
        if (bindArea >= 0) {
            renderBindTooltip(g, mouseX, mouseY, bindArea);
            return;
        }
        CellHit cell = cellAt(mouseX, mouseY);
        if (cell != null) {
            renderCellTooltip(g, mouseX, mouseY, cell.column(), cell.slot());
            return;
        }
        super.renderTooltip(g, mouseX, mouseY);
    }

    /** A hovered gear: the channel settings title. */
    private void renderGearTooltip(GuiGraphics g, int mouseX, int mouseY) {
        g.renderComponentTooltip(font, List.of(
                Component.translatable("gui.aeroworks.module.config.title")), mouseX, mouseY);
    }

    /**
     * A hovered bind box: the channel name and analog source in analog mode, otherwise the
     * column label and the bound key or the capture prompt.
     */
    private void renderBindTooltip(GuiGraphics g, int mouseX, int mouseY, int column) {
        List<Component> lines = new ArrayList<>();
        ModuleColumn col = menu.columns().get(column);
        if (analogDriven(col)) {
            lines.add(channelLabel(col).copy().withStyle(ChatFormatting.WHITE));
            lines.add(bindStateLine(analogSourceFor(col)));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        lines.add(columnLabel(col).copy().withStyle(ChatFormatting.WHITE));
        if (capturingColumn == column) {
            lines.add(Component.translatable("gui.aeroworks.joystick.bind_capture_prompt").withStyle(ChatFormatting.YELLOW));
        } else {
            lines.add(bindStateLine(bindFor(col)));
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    private static Component bindStateLine(String raw) {
        return raw.isEmpty()
                ? Component.translatable("gui.aeroworks.joystick.bind_unbound").withStyle(ChatFormatting.GRAY)
                : Component.translatable("gui.aeroworks.joystick.bind_bound", InputSource.displayName(raw))
                        .withStyle(ChatFormatting.GOLD);
    }

    /** A hovered mode toggle: the current mode. */
    private void renderModeTooltip(GuiGraphics g, int mouseX, int mouseY, int column) {
        String mode = analogDriven(menu.columns().get(column))
                ? "gui.aeroworks.module.mode_analog"
                : "gui.aeroworks.module.mode_buttons";
        g.renderComponentTooltip(font, List.of(Component.translatable(mode)), mouseX, mouseY);
    }

    /** The channel name without a direction suffix. */
    private Component channelLabel(ModuleColumn column) {
        return Component.translatableWithFallback(column.channel().displayNameKey(), column.localId());
    }

    /** A hovered frequency cell: the item's own tooltip (if any), then which frequency of which column it is. */
    private void renderCellTooltip(GuiGraphics g, int mouseX, int mouseY, int column,
                                   int slot) {
        MountedModule module = module();
        if (module == null) {
            return;
        }
        ModuleColumn col = menu.columns().get(column);
        ItemStack held = module.channelConfig(col.channel()).frequencyItems().get(slot);
        List<Component> lines = new ArrayList<>();
        if (!held.isEmpty()) {
            lines.addAll(getTooltipFromContainerItem(held));
        }
        Component label = columnLabel(col).copy().withStyle(ChatFormatting.AQUA);
        // Any slot other than the first one is reported as frequency 2.
        int freqIndex = slot == col.configSlotFirst() ? 1 : 2;
        lines.add(Component.translatable("gui.aeroworks.joystick.frequency_slot_" + freqIndex, label)
                .withStyle(ChatFormatting.GOLD));
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /**
     * The key bound to this column: {@link ModuleConfig.ChannelConfig#positiveKey} or
     * {@link ModuleConfig.ChannelConfig#negativeKey} by {@code column.positive()}.
     */
    private String bindFor(ModuleColumn column) {
        MountedModule module = module();
        if (module == null) {
            return "";
        }
        ModuleConfig.ChannelConfig channelConfig = module.channelConfig(column.channel());
        return column.positive() ? channelConfig.positiveKey() : channelConfig.negativeKey();
    }

    /** Whether the point lies in the given rectangle. */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** The column of the bind box under the cursor, or {@code -1}. */
    private int bindAreaAt(int mouseX, int mouseY) {
        if (!inList(mouseX, mouseY) || config() == null) {
            return -1;
        }
        int x = rowLeft();
        List<ModuleColumn> cols = menu.columns();
        for (Group group : groups) {
            int groupTop = groupTop(group);
            if (!group.pair()) {
                if (hit(mouseX, mouseY, x + BOX_X, groupTop + BAND_A, SINGLE_BOX_W, BAND_H)) {
                    return group.columnA();
                }
            } else if (analogDriven(cols.get(group.columnA()))) {
                // Analog: one box in the center band.
                if (hit(mouseX, mouseY, x + BOX_X, groupTop + BAND_CENTER, AXIS_BOX_W, BAND_H)) {
                    return group.columnA();
                }
            } else {
                // Keyboard: one box per direction.
                if (hit(mouseX, mouseY, x + BOX_X, groupTop + BAND_A, AXIS_BOX_W, BAND_H)) {
                    return group.columnA();
                }
                if (hit(mouseX, mouseY, x + BOX_X, groupTop + BAND_B, AXIS_BOX_W, BAND_H)) {
                    return group.columnB();
                }
            }
        }
        return -1;
    }

    /** A frequency cell found by {@link #cellAt}. */
    private record CellHit(int column, int slot) {
    }

    /** The frequency cell under the cursor, or {@code null}. */
    @Nullable
    private CellHit cellAt(int mouseX, int mouseY) {
        if (!inList(mouseX, mouseY)) {
            return null;
        }
        int x = rowLeft();
        List<ModuleColumn> cols = menu.columns();
        for (Group group : groups) {
            int groupTop = groupTop(group);
            CellHit hit = cellInBand(mouseX, mouseY, x, groupTop + BAND_A + 1, group.columnA(), cols);
            if (hit != null) {
                return hit;
            }
            if (group.pair()) {
                CellHit hitB = cellInBand(mouseX, mouseY, x, groupTop + BAND_B + 1, group.columnB(), cols);
                if (hitB != null) {
                    return hitB;
                }
            }
        }
        return null;
    }

    /** The frequency cell of one band ({@code cellY} is its top) under the cursor, or {@code null}. */
    @Nullable
    private CellHit cellInBand(int mouseX, int mouseY, int x, int cellY, int column, List<ModuleColumn> cols) {
        if (mouseY < cellY || mouseY >= cellY + CELL) {
            return null;
        }
        ModuleColumn col = cols.get(column);
        if (mouseX >= x + FREQ1_X && mouseX < x + FREQ1_X + CELL) {
            return new CellHit(column, col.configSlotFirst());
        }
        if (mouseX >= x + FREQ2_X && mouseX < x + FREQ2_X + CELL) {
            return new CellHit(column, col.configSlotFirst() + 1);
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking outside the rename field commits the name.
        if (nameBox != null && nameBox.isFocused() && !nameBox.isMouseOver(mouseX, mouseY)) {
            finishEditingName();
        }
        // The analog capture swallows all clicks.
        if (analogCapture.active()) {
            return true;
        }
        if (capturingColumn >= 0) {
            // While capturing, a mouse button is bound as the key.
            commitBind(InputConstants.Type.MOUSE.getOrCreate(button));
            return true;
        }
        // Title bar: LMB starts renaming, RMB resets the name.
        if (nameBarHovered(mouseX, mouseY)) {
            if (button == 0) {
                playUiClick();
                startEditingName();
                return true;
            }
            if (button == 1) {
                playUiClick();
                // Clearing and committing sends an empty name; commitName then shows the default
                // item name in the field.
                nameBox.setValue("");
                // nameBarHovered is false while editing, so this path is not reached while the
                // field is focused.
                commitName(); // the empty commit reverts to the module's name
                return true;
            }
        }
        int gear = gearAt((int) mouseX, (int) mouseY);
        if (gear >= 0) {
            if (button == 0) {
                playUiClick();
                openChannelConfig(menu.columns().get(gear));
            }
            // Clicks with other buttons are still consumed, so they do not fall through to slots
            // under the gear.
            return true;
        }
        int modeToggle = modeToggleAt((int) mouseX, (int) mouseY);
        if (modeToggle >= 0) {
            if (button == 0) {
                playUiClick();
                // Flip the current mode.
                ModuleColumn axis = menu.columns().get(modeToggle);
                // The new state is the inverse of what the client shows now; the holder applies
                // it.
                sendChannelFlag(axis, ModuleSetting.ANALOG_ACTIVE, !analogDriven(axis));
            }
            return true;
        }
        int boxHit = bindAreaAt((int) mouseX, (int) mouseY);
        if (boxHit >= 0) {
            // LMB starts a capture (analog or key), RMB unbinds.
            boolean analog = analogDriven(menu.columns().get(boxHit));
            if (button == 0) {
                playUiClick();
                if (analog) {
                    capturingAnalogColumn = boxHit;
                    analogCapture.start();
                } else {
                    // Key capture is only armed here; the binding is committed by the next key,
                    // mouse, wheel or gamepad input.
                    capturingColumn = boxHit;
                }
                return true;
            }
            if (button == 1) {
                playUiClick();
                if (analog) {
                    sendAnalogSource(boxHit, "");
                } else {
                    sendBind(boxHit, "");
                }
                return true;
            }
        }
        CellHit cell = cellAt((int) mouseX, (int) mouseY);
        if (cell != null) {
            // The carried stack sets the frequency item.
            sendFrequency(cell.column(), cell.slot(), menu.carried());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The UI button click sound. */
    private static void playUiClick() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 0.25F));
    }

    /** A 16×16 icon from {@code textures/gui/icons/<name>.png}. */
    private static ScreenElement iconBlit(String name) {
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("aeroworks",
                "textures/gui/icons/" + name + ".png");
        return (g, x, y) -> g.blit(tex, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // During analog capture only esc does anything (cancel); all other keys are swallowed.
        if (analogCapture.active()) {
            if (keyCode == InputConstants.KEY_ESCAPE) {
                cancelAnalogCapture();
            }
            return true;
        }
        // While capturing, esc only cancels; every other key, including ones the screen would
        // normally use, becomes the bind.
        if (capturingColumn >= 0) {
            if (keyCode == InputConstants.KEY_ESCAPE) {
                capturingColumn = -1;
                return true;
            }
            // A free camera key is dropped by commitBind without ending the capture, so the player
            // can press another key.
            commitBind(InputConstants.getKey(keyCode, scanCode));
            return true;
        }
        if (nameBox != null && nameBox.isFocused()) {
            // Esc discards the edit, enter/numpad-enter commits it.
            if (keyCode == InputConstants.KEY_ESCAPE) {
                // The discarded text is replaced by the last sent name, so stopping the edit does
                // not commit anything.
                nameBox.setValue(lastSentName); // discard: restore the committed name
                stopEditingName();
                return true;
            }
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                finishEditingName();
                return true;
            }
            // Keys the field can consume never reach the screen's own key handling while typing.
            return nameBox.keyPressed(keyCode, scanCode, modifiers) || nameBox.canConsumeInput();
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // =======================================================================================
    // Analog source capture
    // =======================================================================================

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // The capture sees every mouse move before the default handling; a non-null result ends
        // the capture with that source.
        commitAnalogSource(analogCapture.mouseMoved(mouseX, mouseY));
        super.mouseMoved(mouseX, mouseY);
    }

    /** The capture chose a source: bind it and end the capture. */
    private void commitAnalogSource(@Nullable String source) {
        // A source arriving with no column armed is dropped.
        if (source == null || capturingAnalogColumn < 0) {
            return;
        }
        playUiClick();
        sendAnalogSource(capturingAnalogColumn, source);
        capturingAnalogColumn = -1;
    }

    /** Cancel the capture; the existing source stays. */
    private void cancelAnalogCapture() {
        analogCapture.cancel();
        capturingAnalogColumn = -1;
    }

    @Override
    public void removed() {
        // Closing the screen commits a rename still in progress.
        commitName();
        // Cancelling on removal leaves no capture running after the screen is gone.
        cancelAnalogCapture();
        super.removed();
    }

    // =======================================================================================
    // Rename: the EditBox is the title.
    // =======================================================================================

    /** Whether the cursor is over the title bar while not editing. */
    private boolean nameBarHovered(double mouseX, double mouseY) {
        if (nameBox == null || nameBox.isFocused()) {
            return false;
        }
        // Strict bounds: the edges of the title bar are not part of the hover area.
        return mouseX > leftPos && mouseX < leftPos + menu.imageWidth()
                && mouseY > topPos && mouseY < topPos + NAME_BAR_HEIGHT;
    }

    private void startEditingName() {
        if (nameBox == null) {
            return;
        }
        nameBox.active = true;
        nameBox.setFocused(true);
        // Highlighting from 0 to the end cursor selects the whole name, so typing replaces it.
        nameBox.setHighlightPos(0);
        setFocused(nameBox);
    }

    private void stopEditingName() {
        if (nameBox == null) {
            return;
        }
        nameBox.setFocused(false);
        nameBox.active = false;
        setFocused(null);
    }

    private void finishEditingName() {
        stopEditingName();
        commitName();
    }

    /**
     * Send the trimmed name if it differs from the last one sent; an empty name resets to the
     * default name, which is then shown in the field.
     */
    private void commitName() {
        if (nameBox == null) {
            return;
        }
        // Leading and trailing whitespace is stripped, so " a " and "a" count as the same name.
        String name = nameBox.getValue().strip();
        if (name.equals(lastSentName)) {
            return;
        }
        ModuleHolder holder = menu.contentHolder;
        if (holder != null) {
            // The empty name is sent as is; the default name is only filled in locally for
            // display.
            holder.setName(name);
        }
        if (name.isEmpty()) {
            name = defaultName();
            nameBox.setValue(name);
        }
        // After a reset, the last sent name is the default name, so committing that same text
        // again sends nothing.
        lastSentName = name;
    }

    /** The name of the module type's item, or {@code ""}. */
    private String defaultName() {
        MountedModule module = module();
        ModuleItem item = module == null ? null : ModuleItem.byType(module.type());
        // With no module or no item for its type, the default is "".
        return item == null ? "" : item.getDescription().getString();
    }

    /** Bind a captured key or mouse button to the capturing column. */
    private void commitBind(InputConstants.Key key) {
        // Free camera keys are never bound.
        if (AeroworksKeys.isFreeCameraKey(key)) {
            return;
        }
        commitBind(key.getName());
    }

    /** Bind an input source name to the capturing column and end the capture. */
    private void commitBind(String raw) {
        // Called only while capturingColumn is at least 0; every caller checks that first.
        sendBind(capturingColumn, raw);
        capturingColumn = -1;
    }

    /** The column of the gear under the cursor, or {@code -1}. */
    private int gearAt(int mouseX, int mouseY) {
        if (!inList(mouseX, mouseY)) {
            return -1;
        }
        int x = rowLeft();
        for (Group group : groups) {
            // The gear sits in the center band of pair rows and in the single band otherwise, and
            // is an 18×18 square.
            int band = groupTop(group) + (group.pair() ? BAND_CENTER : BAND_A);
            if (hit(mouseX, mouseY, x + GEAR_X, band, BAND_H, BAND_H)) {
                return group.columnA();
            }
        }
        return -1;
    }

    /** The column of the mode toggle under the cursor (pair rows only), or {@code -1}. */
    private int modeToggleAt(int mouseX, int mouseY) {
        if (!inList(mouseX, mouseY) || config() == null) {
            return -1;
        }
        int x = rowLeft();
        for (Group group : groups) {
            if (group.pair() && hit(mouseX, mouseY, x + MODE_X, groupTop(group) + BAND_CENTER, BAND_H, BAND_H)) {
                return group.columnA();
            }
        }
        return -1;
    }

    // =======================================================================================
    // Server sync
    // =======================================================================================

    /** Close the container and open the channel's settings screen. */
    private void openChannelConfig(ModuleColumn column) {
        ModuleHolder holder = menu.contentHolder;
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        if (holder == null || player == null) {
            return;
        }
        // The container is closed first so the server side is done with it before the settings
        // screen opens.
        player.closeContainer();
        minecraft.setScreen(new ModuleConfigScreen(holder, column.channel().id()));
    }

    /** {@link ModuleHolder#setBind} for the column's direction; {@code ""} = unbind. */
    private void sendBind(int column, String keyName) {
        ModuleHolder holder = menu.contentHolder;
        if (holder == null) {
            return;
        }
        ModuleColumn moduleColumn = menu.columns().get(column);
        // The bind is addressed by channel id and direction, not by column index.
        holder.setBind(moduleColumn.channel().id(), moduleColumn.positive(), keyName);
    }

    /** {@link ModuleHolder#setAnalogSource} for the column's channel; {@code ""} = unbind. */
    private void sendAnalogSource(int column, String source) {
        ModuleHolder holder = menu.contentHolder;
        if (holder == null) {
            return;
        }
        holder.setAnalogSource(menu.columns().get(column).channel().id(), source);
    }

    /** {@link ModuleHolder#setChannelFlag} for the column's channel. */
    private void sendChannelFlag(ModuleColumn column, ModuleSetting key, boolean on) {
        ModuleHolder holder = menu.contentHolder;
        if (holder == null) {
            return;
        }
        holder.setChannelFlag(column.channel().id(), key, on);
    }

    /** {@link ModuleHolder#setFrequency}: set the stack into the channel's frequency slot. */
    private void sendFrequency(int column, int slot, ItemStack stack) {
        ModuleHolder holder = menu.contentHolder;
        if (holder == null) {
            return;
        }
        holder.setFrequency(menu.columns().get(column).channel().id(), slot, stack);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they sit above the widgets.
        renderTooltip(g, mouseX, mouseY);
        // The capture overlay is drawn on top of everything, tooltips included.
        if (analogCapture.active()) {
            AnalogCaptureOverlay.render(g, font, analogCapture, width, height,
                    leftPos + imageWidth / 2, topPos + ModuleMenu.LIST_TOP + 54);
        }
    }
}
