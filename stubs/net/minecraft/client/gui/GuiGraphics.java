// Stand-in for Minecraft's GuiGraphics: draws nothing; keeps the text it was asked to draw, a real pose stack and the scissor stack.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final int guiWidth;
    private final int guiHeight;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** Every string drawn, in order (tooltip lines included). */
    public final List<String> drawnText = new ArrayList<>();
    public int fills;
    /** The colour of every fill(...) rectangle, in order. */
    public final List<Integer> fillColors = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
    }

    public GuiGraphics() {
        this(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    // ---- shapes

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills++;
        fillColors.add(color);
    }

    /**
     * The gradient is counted as one fill, but its colours are not added to fillColors.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fills++;
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        // This is counted as four fills, one per edge, but its colour is not added to fillColors.
        fills += 4;
    }

    // ---- text

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        drawnText.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    // ---- tooltips

    public void renderComponentTooltip(Font font, List<? extends Component> lines, int mouseX, int mouseY) {
        List<String> strings = new ArrayList<>();
        for (Component line : lines) strings.add(line.getString());
        drawnText.addAll(strings);
    }

    // ---- textures and items

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    // ---- scissor

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] next = {x1, y1, x2, y2};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            next = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.addLast(next);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissors.peekLast();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }
}
