/*
 * Draws the servo dial as one shader-filled quad plus two rotated indicator sprites, and turns
 * left-button drags on those sprites into start and end angles. Angles are degrees measured
 * clockwise on screen from straight up: every placement uses x = centre + sin(a)·r and y = centre
 * − cos(a)·r, and angleFromPoint inverts that with atan2. A drag runs mouseClicked (the hit test
 * stores a handle in dragging), then mouseDragged (rewrites that handle's angle), then
 * mouseReleased (clears it), and the tooltip stays hidden while dragging is set. Direction only
 * feeds the shader and plays no part in hit testing or dragging.
 */
package com.valneren.aeroworks.content.servo;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.valneren.aeroworks.AeroworksShaders;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * The interactive dial that fills the top portion of
 * {@link MechanicalServoScreen}. Use a sweep shader to display the angle and
 * direction of the servo.
 */
public class MechanicalServoDialWidget extends AbstractWidget {

    private static final ResourceLocation BAR_SOURCE =
            ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/dial_bar.png");
    private static final ResourceLocation BAR_ENABLED_SOURCE =
            ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/dial_bar_enabled.png");

    /**
     * Extra pixels added on every side of the shader quad, so the drawn quad is width + 16 pixels
     * square and centred on the widget.
     */
    private static final int SHADER_PAD_PX = 8;
    /**
     * Ring width in pixels; it sets the shader's inner ring edge and pulls the handle radius in to
     * the middle of the ring band.
     */
    private static final float RING_THICKNESS_PX = 5f;
    /** Radial offset of each handle from the base handle radius (start outward, end inward). */
    private static final float HANDLE_VISIBLE_OFFSET_PX = 3.5f;
    /** Handle hit radius in pixels — how close to a handle the cursor needs to be. */
    private static final float HANDLE_HIT_RADIUS_PX = 5f;
    /**
     * Degrees per snap step while dragging without shift, giving 24 positions around the circle.
     */
    private static final float SNAP_STEP = 15f;

    /**
     * Indicator sprites come from the same texture the screen uses as its background, at rows
     * 205–219, below the 203-pixel-tall window image.
     */
    private static final ResourceLocation INDICATOR_ATLAS =
            ResourceLocation.fromNamespaceAndPath("aeroworks", "textures/gui/mechanical_servo.png");
    private static final int ATLAS_W = 256;
    private static final int ATLAS_H = 256;
    private static final int INDICATOR_W = 6;
    private static final int INDICATOR_H = 15;
    private static final int START_INDICATOR_U = 0;
    private static final int START_INDICATOR_V = 205;
    private static final int END_INDICATOR_U = 6;
    private static final int END_INDICATOR_V = 205;

    /**
     * Half the diameter, truncated; added to getX() and getY() to find the centre for hit tests
     * and drawing.
     */
    private final int radius;

    /**
     * Current angles in degrees; setters and drags pass through SweepDirection.wrap, but the
     * constructor stores its arguments as given.
     */
    private float startAngle;
    private float endAngle;
    private SweepDirection direction;

    /**
     * Which handle the left button is holding, or NONE; set only by mouseClicked and cleared only
     * by mouseReleased.
     */
    private DragHandle dragging = DragHandle.NONE;

    private enum DragHandle { NONE, START, END }

    public MechanicalServoDialWidget(int x, int y, int diameter, float startAngle, float endAngle,
                                     SweepDirection direction) {
        super(x, y, diameter, diameter, Component.empty());
        this.radius = diameter / 2;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.direction = direction;
    }

    public float getStartAngle() { return startAngle; }
    public float getEndAngle() { return endAngle; }
    public SweepDirection getDirection() { return direction; }

    public void setStartAngle(float a) { this.startAngle = SweepDirection.wrap(a); }
    public void setEndAngle(float a) { this.endAngle = SweepDirection.wrap(a); }
    public void setDirection(SweepDirection d) { this.direction = d; }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        ShaderInstance shader = AeroworksShaders.servoDial;
        // Nothing is drawn, indicators and tooltip included, until the shader has been loaded into
        // AeroworksShaders.servoDial.
        if (shader == null) return;

        shader.safeGetUniform("StartAngle").set(startAngle);
        shader.safeGetUniform("EndAngle").set(endAngle);
        // The shader receives +1 for clockwise and −1 for any other direction.
        shader.safeGetUniform("Direction").set(direction == SweepDirection.CW ? 1f : -1f);

        // Ring radii are given as fractions of the padded quad's side, the span its 0–1 UVs cover;
        // for a 90-pixel dial the quad is 106 pixels, so outer = 45/106 ≈ 0.425 and inner = 40/106
        // ≈ 0.377.
        float quadSize = width + SHADER_PAD_PX * 2f;
        float halfWidget = width / 2f;
        shader.safeGetUniform("RingOuter").set(halfWidget / quadSize);
        shader.safeGetUniform("RingInner").set((halfWidget - RING_THICKNESS_PX) / quadSize);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Texture unit 0 gets the plain bar image and unit 1 the enabled variant, for the shader
        // to sample.
        RenderSystem.setShaderTexture(0, BAR_SOURCE);
        RenderSystem.setShaderTexture(1, BAR_ENABLED_SOURCE);
        RenderSystem.setShader(() -> shader);

        int x0 = getX() - SHADER_PAD_PX;
        int y0 = getY() - SHADER_PAD_PX;
        int x1 = getX() + width + SHADER_PAD_PX;
        int y1 = getY() + height + SHADER_PAD_PX;
        Matrix4f matrix = g.pose().last().pose();
        // Corners run bottom-left, bottom-right, top-right, top-left, with v = 1 on the bottom
        // edge and v = 0 on the top.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        buffer.addVertex(matrix, x0, y1, 0f).setUv(0f, 1f);
        buffer.addVertex(matrix, x1, y1, 0f).setUv(1f, 1f);
        buffer.addVertex(matrix, x1, y0, 0f).setUv(1f, 0f);
        buffer.addVertex(matrix, x0, y0, 0f).setUv(0f, 0f);
        BufferUploader.drawWithShader(buffer.buildOrThrow());

        // Indicators are drawn after the ring quad, end after start, so the end sprite lands on
        // top where the two overlap.
        renderIndicator(g, startAngle, START_INDICATOR_U, START_INDICATOR_V);
        renderIndicator(g, endAngle, END_INDICATOR_U, END_INDICATOR_V);

        renderHoverTooltip(g, mouseX, mouseY);
    }

    private void renderHoverTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Hidden while a handle is held; otherwise the tooltip belongs to whichever handle
        // hitTestHandle picks, with the same tie rule as clicking.
        if (dragging != DragHandle.NONE) return;
        int cx = getX() + radius;
        int cy = getY() + radius;
        DragHandle hovered = hitTestHandle(mouseX, mouseY, cx, cy);
        if (hovered == DragHandle.NONE) return;

        String titleKey = (hovered == DragHandle.START)
                ? "gui.aeroworks.mechanical_servo.indicator_start"
                : "gui.aeroworks.mechanical_servo.indicator_end";

        Font font = Minecraft.getInstance().font;
        g.renderComponentTooltip(font, List.of(
                Component.translatable(titleKey)
                        .withStyle(s -> s.withColor(ScrollInput.HEADER_RGB.getRGB())),
                Component.translatable("gui.aeroworks.mechanical_servo.indicator_drag_hint")
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.aeroworks.mechanical_servo.indicator_shift_hint")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
        ), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag; a miss returns false so the click can still reach
        // other widgets, such as the direction button the screen places at the dial's centre.
        if (button != 0) return false;
        int cx = getX() + radius;
        int cy = getY() + radius;
        // Mouse coordinates are truncated to ints before the hit test.
        DragHandle handle = hitTestHandle((int) mouseX, (int) mouseY, cx, cy);
        if (handle == DragHandle.NONE) return false;
        dragging = handle;
        setFocused(true);
        return true;
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (dragging == DragHandle.NONE || button != 0) return false;
        int cx = getX() + radius;
        int cy = getY() + radius;
        float raw = angleFromPoint(mouseX, mouseY, cx, cy);
        boolean shift = hasShift();
        // Without shift the angle rounds to the nearest 15°: raw 52° → 52/15 ≈ 3.47 → 3 → 45°; raw
        // 353° → 23.5 → 24 → 360°, which wrap then normalises. Holding shift keeps the raw angle.
        float snapped = shift ? raw : (Math.round(raw / SNAP_STEP) * SNAP_STEP);
        float wrapped = SweepDirection.wrap(snapped);
        // Only the held handle moves; the other angle and the direction stay as they were.
        if (dragging == DragHandle.START) startAngle = wrapped;
        else endAngle = wrapped;
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0 || dragging == DragHandle.NONE) return false;
        // Ends the drag and drops the focus taken in mouseClicked; a release with no drag in
        // progress returns false.
        dragging = DragHandle.NONE;
        setFocused(false);
        return true;
    }

    private DragHandle hitTestHandle(int mouseX, int mouseY, int cx, int cy) {
        // The two hit points sit 3.5 pixels either side of the ring's middle radius, start outward
        // and end inward, so even coinciding handles can be told apart; with a 90-pixel dial base
        // is 43, giving 46.5 and 39.5.
        float base = handleDistanceFromCenter();
        float startDist = distanceToHandle(mouseX, mouseY, cx, cy, startAngle, base + HANDLE_VISIBLE_OFFSET_PX);
        float endDist = distanceToHandle(mouseX, mouseY, cx, cy, endAngle, base - HANDLE_VISIBLE_OFFSET_PX);
        boolean startHit = startDist <= HANDLE_HIT_RADIUS_PX;
        boolean endHit = endDist <= HANDLE_HIT_RADIUS_PX;
        if (!startHit && !endHit) return DragHandle.NONE;
        // When both are within 5 pixels the closer one wins, and an exact tie goes to END.
        return (endHit && (!startHit || endDist <= startDist)) ? DragHandle.END : DragHandle.START;
    }

    private static float distanceToHandle(int mouseX, int mouseY, int cx, int cy, float angleDeg, float distanceFromCenter) {
        // Screen y grows downward, so subtracting cos puts 0° at the top and 90° to the right of
        // the centre.
        float sx = cx + (float) Math.sin(Math.toRadians(angleDeg)) * distanceFromCenter;
        float sy = cy - (float) Math.cos(Math.toRadians(angleDeg)) * distanceFromCenter;
        return (float) Math.hypot(mouseX - sx, mouseY - sy);
    }

    private void renderIndicator(GuiGraphics g, float angleDeg, int atlasU, int atlasV) {
        // Push and pop keep the translate and rotate local to this one sprite.
        g.pose().pushPose();
        applyHandleTransform(g, angleDeg);
        // The sprite is drawn around the transformed origin; 15/2 truncates to 7, so it spans
        // −3..3 horizontally and −7..8 vertically.
        g.blit(INDICATOR_ATLAS, -INDICATOR_W / 2, -INDICATOR_H / 2,
                atlasU, atlasV, INDICATOR_W, INDICATOR_H, ATLAS_W, ATLAS_H);
        g.pose().popPose();
    }

    private void applyHandleTransform(GuiGraphics g, float angleDeg) {
        float handleRadius = handleDistanceFromCenter();
        float rad = (float) Math.toRadians(angleDeg);
        float x = getX() + radius + (float) Math.sin(rad) * handleRadius;
        float y = getY() + radius - (float) Math.cos(rad) * handleRadius;
        // Raised to z 10, above the ring quad at z 0, then turned by the same angle so the
        // sprite's long side stays along the radius.
        g.pose().translate(x, y, 10f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(angleDeg));
    }

    private float handleDistanceFromCenter() {
        // Middle of the ring band plus half a pixel: radius 45 gives 45 − 2.5 + 0.5 = 43.
        return (radius - RING_THICKNESS_PX / 2f) + 0.5f;
    }

    private static float angleFromPoint(double mouseX, double mouseY, int cx, int cy) {
        double dx = mouseX - cx;
        // dy is flipped to point up and atan2 takes (dx, dy) rather than (dy, dx), giving the same
        // clockwise-from-top angle the placement code uses; a point straight right of centre gives
        // atan2(1, 0) = 90°, straight left gives −90° before wrapping.
        double dy = cy - mouseY;
        double rad = Math.atan2(dx, dy);
        float deg = (float) Math.toDegrees(rad);
        return SweepDirection.wrap(deg);
    }

    private static boolean hasShift() {
        // Drag events carry no modifier flags, so the state of either shift key is polled from
        // GLFW.
        long window = Minecraft.getInstance().getWindow().getWindow();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        // Narrates the widget message, which the constructor sets to an empty component.
        out.add(NarratedElementType.TITLE, getMessage());
    }
}
