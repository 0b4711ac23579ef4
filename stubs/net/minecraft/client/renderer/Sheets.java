// Stand-in for Minecraft's Sheets: the block-atlas render type the mod names.
package net.minecraft.client.renderer;

public class Sheets {
    /**
     * Plain cutout here; the game gives an entity cutout type on the block atlas.
     */
    public static RenderType cutoutBlockSheet() {
        return RenderType.cutout();
    }
}
