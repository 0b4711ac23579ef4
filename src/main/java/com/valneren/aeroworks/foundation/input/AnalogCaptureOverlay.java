package com.valneren.aeroworks.foundation.input;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The shared "listening for input" overlay for an {@link AnalogCapture}: a full-screen dim,
 * a framed panel with the prompt, a fill bar showing the capture's progress, the name of the
 * leading source, the leading device's name, and a cancel hint.
 */
public final class AnalogCaptureOverlay {

	private static final int BAR_WIDTH = 110;
	private static final int BAR_HEIGHT = 10;
	/** Horizontal breathing room around the widest panel line. */
	private static final int PANEL_PAD_X = 14;
	/** Half-height of the panel around its centre. */
	private static final int PANEL_HALF_HEIGHT = 38;
	private static final int DIM_COLOR = 0xA0101010;
	private static final int PANEL_COLOR = 0xF0101010;
	private static final int PANEL_BORDER = 0x60FFFFFF;
	private static final int BAR_BACK = 0xFF303030;
	private static final int BAR_BORDER = 0xFFFFFFFF;
	private static final int BAR_FILL = 0xFFFFE080;
	private static final int PROMPT_COLOR = 0xFFFFFFFF;
	private static final int SOURCE_COLOR = 0xFFFFD780;
	private static final int HINT_COLOR = 0xFFA0A0A0;

	private AnalogCaptureOverlay() {}

	/**
	 * Dims the whole screen and renders the panel centred on ({@code x}, {@code y}). Drawn
	 * at a high Z so it sits above the screen it overlays.
	 */
	public static void render(GuiGraphics g, Font font, AnalogCapture capture, int screenWidth,
		int screenHeight, int x, int y) {
		g.pose().pushPose();
		// The Z offset of 500 lifts the whole overlay above widgets of the screen below; pushPose
		// and popPose keep it from leaking into later drawing.
		g.pose().translate(0.0F, 0.0F, 500.0F);
		g.fill(0, 0, screenWidth, screenHeight, DIM_COLOR);
		Component prompt = Component.translatable("gui.aeroworks.analog_capture.prompt");
		Component cancel = Component.translatable("gui.aeroworks.analog_capture.cancel");
		// The widest of the bar and the two text lines sets the frame.
		int halfWidth = Math.max(BAR_WIDTH / 2 + PANEL_PAD_X,
			Math.max(font.width(prompt), font.width(cancel)) / 2 + PANEL_PAD_X);
		int top = y - PANEL_HALF_HEIGHT;
		g.fill(x - halfWidth, top, x + halfWidth, y + PANEL_HALF_HEIGHT, PANEL_COLOR);
		g.renderOutline(x - halfWidth, top, halfWidth * 2, PANEL_HALF_HEIGHT * 2, PANEL_BORDER);

		g.drawCenteredString(font, prompt, x, top + 8, PROMPT_COLOR);

		int barX = x - BAR_WIDTH / 2;
		int barY = top + 22;
		g.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, BAR_BACK);
		g.renderOutline(barX, barY, BAR_WIDTH, BAR_HEIGHT, BAR_BORDER);
		// Four pixels are taken off for the 2 px inset on each side inside the bar's outline;
		// progress 0.5 fills 53 of 106 pixels.
		int fill = Math.round(capture.progress() * (BAR_WIDTH - 4));
		if (fill > 0) {
			g.fill(barX + 2, barY + 2, barX + 2 + fill, barY + BAR_HEIGHT - 2, BAR_FILL);
		}

		String source = capture.leadingSource();
		if (source != null) {
			g.drawCenteredString(font, InputSource.displayName(source), x, barY + BAR_HEIGHT + 6,
				SOURCE_COLOR);
		}
		String device = capture.leadingDeviceName();
		// Raw sticks with no readable name carry an empty string, which would otherwise draw a
		// blank line.
		if (device != null && !device.isEmpty()) {
			g.drawCenteredString(font, device, x, barY + BAR_HEIGHT + 16, HINT_COLOR);
		}
		g.drawCenteredString(font, cancel, x, barY + BAR_HEIGHT + 28, HINT_COLOR);
		g.pose().popPose();
	}

}
