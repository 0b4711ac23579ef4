package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.content.controls.ScrollAnimation;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.module.MountedModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The mounted-console HUD: a row of widgets centred above the bottom of the screen, one per
 * independent input across every module socketed in the active console.
 *
 * <p>A module's HUD-visible axis channels are grouped into one widget: two or more axes form a 2-D
 * pad (with any axes past the first pair drawn as extra bars below it), and a single axis is a bar.
 * An axis with {@link ControlChannel.Axis#independentHud()} always gets its own bar and never joins
 * a pad.
 *
 * <p>Under each widget, every channel's tuned output is printed, coloured by the sign of its value.
 */
public final class ConsoleHudOverlay implements LayeredDraw.Layer {
    /** Side of the square 2-D pad, and the length of a single-axis bar. */
    private static final int PAD_SIZE = 44;
    /** Thickness of a single-axis bar. */
    private static final int BAR_WIDTH = 12;
    /** Height of one extra bar below the pad. */
    private static final int EXTRA_BAR_HEIGHT = 6;
    /** Vertical space between the pad and the extra bars, and between consecutive extra bars. */
    private static final int EXTRA_BAR_GAP = 2;
    /**
     * Horizontal space between neighbouring widgets; the row's total width counts one gap fewer
     * than the widget count.
     */
    private static final int WIDGET_GAP = 12;
    /**
     * Distance from the screen's bottom edge to the bottom of every widget, so all widgets share
     * one baseline.
     */
    private static final int BOTTOM_MARGIN = 80;
    /** Side length of the pad's dot. */
    private static final int DOT_SIZE = PAD_SIZE / 8;
    /**
     * With PAD_SIZE 44, DOT_SIZE is 5 and DOT_HALF 2 by integer division, so the dot spans from
     * value-2 to value+2 and stays centred.
     */
    private static final int DOT_HALF = DOT_SIZE / 2;
    /** Thumb thickness on a single-axis bar. */
    private static final int THUMB_THICKNESS = 3;
    /**
     * With a thickness of 3 this is 1, so a thumb covers its centre pixel plus one on each side.
     */
    private static final int THUMB_HALF = THUMB_THICKNESS / 2;
    /** Pixels between a widget's bottom edge and the readout under it. */
    private static final int LABEL_GAP = 3;
    /** Pixels per displayed step. */
    private static final float PX_PER_STEP = PAD_SIZE / 30f;
    /**
     * Colours are ARGB; the translucent frame and fill keep the world visible behind the HUD.
     */
    private static final int COLOR_FRAME = 0x80202020;
    private static final int COLOR_FILL = 0x40000000;
    /** Faint, so the crosshair reads as a reference line. */
    private static final int COLOR_AXIS = 0x50808080;
    private static final int COLOR_DOT = 0xC0FFFFFF;
    /**
     * These two carry no alpha byte; they only colour readout text, whose alpha comes from
     * COLOR_TEXT.
     */
    private static final int COLOR_POSITIVE = 0xFFB000;
    private static final int COLOR_NEGATIVE = 0x66AAFF;
    private static final int COLOR_TEXT = 0xC0FFFFFF;
    /** Alpha factor applied while the free-camera key is held. */
    private static final float FREE_CAMERA_DIM = 0.45f;
    /** Rate handed to {@link ScrollAnimation#approach} when easing a marker towards its value. */
    private static final float MARKER_DECAY_PER_TICK = 0.01f;

    /**
     * Smoothed marker position, in steps, for each channel, keyed by {@code socket:channelId}.
     * Cleared whenever the HUD is not shown.
     */
    private static final Map<String, Float> SMOOTHED = new HashMap<>();

    /**
     * One independent input: either a 2-D pad (two or more axis channels) or a single-axis bar (one
     * channel). Indices refer to positions in the module's channel list.
     */
    private record Widget(int socket, MountedModule module, List<Integer> axes) {
        /**
         * True only for an Axis channel marked horizontalHud; any other channel kind counts as
         * vertical.
         */
        private boolean horizontalAxis(int index) {
            return module.channels().get(axes.get(index)) instanceof ControlChannel.Axis axis
                && axis.horizontalHud();
        }

        /** A single control moving sideways rather than up-down. */
        boolean horizontal() {
            return axes.size() == 1 && horizontalAxis(0);
        }

        /**
         * The pad index shown on the x-position: {@code 1} when exactly a pair is present and only the
         * second axis is marked {@link ControlChannel.Axis#horizontalHud()}, otherwise {@code 0}.
         */
        int padX() {
            // Swaps the pair only when the second axis alone is horizontal; with both or neither
            // marked, index 0 stays on x.
            return (axes.size() == 2 && horizontalAxis(1) && !horizontalAxis(0)) ? 1 : 0;
        }

        /** The pad index shown on the y-position. */
        int padY() {
            // With three or more axes the pad is always x=0, y=1; indices 2 and up become extra
            // bars.
            return axes.size() == 2 ? 1 - padX() : 1;
        }

        /** Pads and horizontal bars are {@code PAD_SIZE} wide; a lone vertical axis is a thin bar. */
        int width() {
            return axes.size() < 2 && !horizontal() ? BAR_WIDTH : PAD_SIZE;
        }

        /**
         * Horizontal bars are BAR_WIDTH tall; pads grow by one bar plus gap per axis past two,
         * e.g. 4 axes give 44 + 2*8 = 60.
         */
        int height() {
            if (horizontal()) {
                return BAR_WIDTH;
            }
            return axes.size() > 2 ? PAD_SIZE + (axes.size() - 2) * (EXTRA_BAR_HEIGHT + EXTRA_BAR_GAP) : PAD_SIZE;
        }
    }

    @Override
    public void render(final GuiGraphics g, final DeltaTracker delta) {
        final Minecraft mc = Minecraft.getInstance();
        // Clearing here means the next time the HUD shows, every marker snaps to its value instead
        // of easing from a stale position.
        if (!ConsoleControlClient.isActive() || mc.options.hideGui || mc.level == null) {
            SMOOTHED.clear();
            return;
        }
        final List<Widget> widgets = collectWidgets();
        if (widgets.isEmpty()) {
            return;
        }
        // Starts at minus one gap so n widgets add only n-1 gaps, e.g. widths 44 and 12 give
        // 44+12+12 = 68.
        int totalWidth = -WIDGET_GAP;
        for (final Widget widget : widgets) {
            totalWidth += widget.width() + WIDGET_GAP;
        }
        final float dim = AeroworksKeys.isFreeCameraHeld() ? FREE_CAMERA_DIM : 1f;
        final int bottom = g.guiHeight() - BOTTOM_MARGIN;
        // Integer centring; an odd leftover pixel goes to the right side.
        int x = (g.guiWidth() - totalWidth) / 2;
        for (final Widget widget : widgets) {
            renderWidget(g, mc.font, widget, x, bottom, dim);
            x += widget.width() + WIDGET_GAP;
        }
    }

    private static List<Widget> collectWidgets() {
        final List<Widget> widgets = new ArrayList<>();
        // Widgets follow socket order, then channel order within a module, so their left-to-right
        // order is stable.
        final int count = ConsoleControlClient.activeSocketCount();
        for (int socket = 0; socket < count; socket++) {
            final MountedModule module = ConsoleControlClient.activeModule(socket);
            if (module == null) {
                continue;
            }
            final List<Integer> axes = new ArrayList<>();
            final List<ControlChannel> channels = module.channels();
            for (int i = 0; i < channels.size(); i++) {
                final ControlChannel channel = channels.get(i);
                // Only axis channels the module shows on the HUD take part; other kinds never get
                // a widget.
                if (channel.kind() != ControlChannel.Kind.AXIS || !module.showHudFor(channel.id())) {
                    continue;
                }
                // Gets its own bar instead of joining the module's pad.
                if (channel instanceof ControlChannel.Axis axis && axis.independentHud()) {
                    // Added straight away, so an independent bar sits before its module's shared
                    // widget in the row.
                    widgets.add(new Widget(socket, module, List.of(i)));
                    continue;
                }
                axes.add(i);
            }
            // A module with no remaining axes adds no shared widget, though its independent bars
            // stay.
            if (!axes.isEmpty()) {
                widgets.add(new Widget(socket, module, axes));
            }
        }
        return widgets;
    }

    /** The channel's current value as seen by the client, falling back to the module's value. */
    private static int rawValue(final Widget widget, final int channelIndex) {
        final ControlChannel channel = widget.module().channels().get(channelIndex);
        // The module's own value is passed as the fallback for when the client holds none for this
        // channel.
        return ConsoleControlClient.clientValue(widget.socket(), channel.id(), widget.module().value(channel.id()));
    }

    /**
     * Where a channel's marker sits, in display steps, eased towards the channel's travel-mapped value.
     * Only the on-screen position is smoothed, never the value itself.
     */
    private static float position(final Widget widget, final int channelIndex) {
        final ControlChannel channel = widget.module().channels().get(channelIndex);
        // The target is rounded to whole steps before smoothing, so the marker eases between
        // integer step positions.
        final int target = Math.round(
            widget.module().channelConfig(channel).travel().display(rawValue(widget, channelIndex)));
        // Keyed by socket as well as id, so equal channel ids in different sockets smooth
        // separately.
        final String key = widget.socket() + ":" + channel.id();
        final Float current = SMOOTHED.get(key);
        // The first frame a key appears, the marker starts exactly at its target.
        final float next = current == null
            ? target
            : ScrollAnimation.approach(current, target, MARKER_DECAY_PER_TICK);
        SMOOTHED.put(key, next);
        return next;
    }

    private static void renderWidget(final GuiGraphics g, final Font font, final Widget widget, final int left,
        final int bottom, final float dim) {
        final int frame = dimColor(COLOR_FRAME, dim);
        final int fill = dimColor(COLOR_FILL, dim);
        final int axisColor = dimColor(COLOR_AXIS, dim);
        final int dotColor = dimColor(COLOR_DOT, dim);
        // Every widget is laid out from its own height up to the shared bottom line.
        int y = bottom - widget.height();
        if (widget.axes().size() >= 2) {
            // The 2-D pad for the first pair of axes.
            final int right = left + PAD_SIZE;
            final int padBottom = y + PAD_SIZE;
            final int cx = left + PAD_SIZE / 2;
            final int cy = y + PAD_SIZE / 2;
            drawFramed(g, left, y, right, padBottom, frame, fill);
            // The crosshair marks where zero is on both axes.
            g.fill(cx, y, cx + 1, padBottom, axisColor);
            g.fill(left, cy, right, cy + 1, axisColor);
            // PX_PER_STEP is 44/30, so a value of 15 steps lands on the pad edge, 22 pixels from
            // centre.
            final int dotX = Math.round(cx + position(widget, widget.axes().get(widget.padX())) * PX_PER_STEP);
            // The dot is centred at its value and is not clamped to the pad.
            final int dotY = Math.round(cy + position(widget, widget.axes().get(widget.padY())) * PX_PER_STEP);
            g.fill(dotX - DOT_HALF, dotY - DOT_HALF, dotX - DOT_HALF + DOT_SIZE, dotY - DOT_HALF + DOT_SIZE, dotColor);
            // The first extra bar starts one gap below the pad, matching the height() reckoning.
            y = padBottom + EXTRA_BAR_GAP;
            // Anything beyond the first pair gets a single-axis bar of its own, below the pad.
            for (int i = 2; i < widget.axes().size(); i++) {
                drawFramed(g, left, y, right, y + EXTRA_BAR_HEIGHT, frame, fill);
                g.fill(cx, y, cx + 1, y + EXTRA_BAR_HEIGHT, axisColor);
                final float v = position(widget, widget.axes().get(i));
                // The thumb is kept inside the bar.
                final int markX = Math.clamp(Math.round(cx + v * PX_PER_STEP), left + 1, right - 1 - THUMB_HALF);
                g.fill(markX - THUMB_HALF, y, markX + THUMB_HALF + 1, y + EXTRA_BAR_HEIGHT, dotColor);
                y += EXTRA_BAR_HEIGHT + EXTRA_BAR_GAP;
            }
        } else if (widget.horizontal()) {
            final int right = left + PAD_SIZE;
            final int barBottom = y + BAR_WIDTH;
            final int cx = left + PAD_SIZE / 2;
            drawFramed(g, left, y, right, barBottom, frame, fill);
            g.fill(cx, y, cx + 1, barBottom, axisColor);
            final float v = position(widget, widget.axes().get(0));
            final int thumbX = Math.clamp(Math.round(cx + v * PX_PER_STEP), left + 1, right - 1 - THUMB_HALF);
            g.fill(thumbX - THUMB_HALF, y, thumbX + THUMB_HALF + 1, barBottom, dotColor);
        } else {
            // A single vertical axis: an upright bar with the zero line across its centre.
            final int right = left + BAR_WIDTH;
            final int barBottom = y + PAD_SIZE;
            final int cy = y + PAD_SIZE / 2;
            drawFramed(g, left, y, right, barBottom, frame, fill);
            g.fill(left, cy, right, cy + 1, axisColor);
            final float v = position(widget, widget.axes().get(0));
            // The thumb is kept inside the bar.
            final int thumbY = Math.clamp(Math.round(cy + v * PX_PER_STEP), y + 1, barBottom - 1 - THUMB_HALF);
            g.fill(left, thumbY - THUMB_HALF, right, thumbY + THUMB_HALF + 1, dotColor);
        }
        // One readout per channel, separated by ", ": the tuned output for the value's magnitude,
        // coloured by its sign. Vertical axes flip the sign.
        final MutableComponent reading = Component.empty();
        final List<Integer> axes = widget.axes();
        for (int i = 0; i < axes.size(); i++) {
            if (i > 0) {
                reading.append(", ");
            }
            final int value = rawValue(widget, axes.get(i));
            final ControlChannel channel = widget.module().channels().get(axes.get(i));
            final int output = widget.module().channelConfig(channel).tuning().outputFor(Math.abs(value));
            // In a pad, only the axis drawn on y is vertical; a lone axis is vertical unless it is
            // horizontal.
            final boolean vertical = axes.size() >= 2 ? i == widget.padY() : !widget.horizontal();
            // Flipping vertical axes keeps colour consistent with screen direction, since a
            // positive value moves the marker down.
            final int sign = Integer.signum(vertical ? -value : value);
            final MutableComponent number = Component.literal(String.valueOf(output));
            // Zero keeps the default text colour, showing neither sign.
            if (sign != 0) {
                number.withStyle(style -> style.withColor(sign > 0 ? COLOR_POSITIVE : COLOR_NEGATIVE));
            }
            reading.append(number);
        }
        // The readout is centred under the widget and dimmed like the widget while free camera is
        // held.
        g.drawCenteredString(font, reading, left + widget.width() / 2, bottom + LABEL_GAP, dimColor(COLOR_TEXT, dim));
    }

    /** A 1-px frame with a fill inside it. */
    private static void drawFramed(final GuiGraphics g, final int left, final int top, final int right,
        final int bottom, final int frameColor, final int fillColor) {
        // The frame is drawn one pixel larger on every side, then overdrawn by the fill, leaving a
        // 1-px border.
        g.fill(left - 1, top - 1, right + 1, bottom + 1, frameColor);
        g.fill(left, top, right, bottom, fillColor);
    }

    private static int dimColor(final int argb, final float dim) {
        if (dim >= 1f) {
            return argb;
        }
        // Only alpha is scaled; e.g. 0xC0 at 0.45 becomes 0x56 while RGB stays the same.
        final int a = (int) (((argb >>> 24) & 0xFF) * dim);
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}
