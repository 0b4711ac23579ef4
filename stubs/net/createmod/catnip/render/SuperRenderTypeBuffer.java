// Stand-in for Catnip's SuperRenderTypeBuffer: the buffer source outlines draw into (draws nothing).
package net.createmod.catnip.render;

public class SuperRenderTypeBuffer {
    private static final SuperRenderTypeBuffer INSTANCE = new SuperRenderTypeBuffer();

    public static SuperRenderTypeBuffer getInstance() {
        return INSTANCE;
    }
}
