// Stand-in for Create's NoShadowFontWrapper: a Font that measures like the wrapped one and draws without shadow.
package com.simibubi.create.content.trains.station;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class NoShadowFontWrapper extends Font {

    private final Font wrapped;

    /**
     * Only widths are delegated here, not drawing.
     */
    public NoShadowFontWrapper(Font wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int width(String text) {
        return wrapped.width(text);
    }

    @Override
    public int width(Component text) {
        return wrapped.width(text);
    }
}
