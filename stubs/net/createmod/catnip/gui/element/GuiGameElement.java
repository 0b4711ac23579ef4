// Stand-in for Catnip's GuiGameElement: a builder for an item drawn in a GUI; it keeps position and scale, draws nothing.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class GuiGameElement {
    private GuiGameElement() {
    }

    public static GuiRenderBuilder of(ItemStack stack) {
        return new GuiRenderBuilder(stack);
    }

    public static class GuiRenderBuilder {
        public final ItemStack stack;
        public double x, y, z;
        public double scale = 1;

        protected GuiRenderBuilder(ItemStack stack) {
            this.stack = stack;
        }

        @SuppressWarnings("unchecked")
        public <T extends GuiRenderBuilder> T at(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return (T) this;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Draws nothing; Catnip's draws the item at this position and scale.
         */
        public void render(GuiGraphics graphics) {
        }
    }
}
