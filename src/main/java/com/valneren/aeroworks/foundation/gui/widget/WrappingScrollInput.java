package com.valneren.aeroworks.foundation.gui.widget;

import com.simibubi.create.foundation.gui.widget.ScrollInput;

/**
 * A {@link ScrollInput} whose value wraps around instead of clamping: scrolling past the
 * top continues at the bottom and vice versa.
 */
public class WrappingScrollInput extends ScrollInput {

	public WrappingScrollInput(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	@Override
	protected void clampState() {
		int span = max - min;
		// Math.floorMod keeps the result in [min, max) even for negative offsets, so with min 0
		// and max 4 a state of -1 becomes 3 and 4 becomes 0; a span of zero would throw.
		state = min + Math.floorMod(state - min, span);
	}

}
