// Stand-in for Minecraft's MouseHandler: the harness feeds cursor moves, buttons and scrolls as GLFW would; they reach the open screen (in GUI-scaled coordinates) or the key mappings, and grabbed-cursor motion turns the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private int activeButton = -1;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean middlePressed;
    /** Cursor motion gathered while grabbed, spent by {@link #turnPlayer}. */
    public double accumulatedDX;
    public double accumulatedDY;
    public double accumulatedScrollX;
    public double accumulatedScrollY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    public boolean isMiddlePressed() {
        return middlePressed;
    }

    public void grabMouse() {
        if (mouseGrabbed) return;
        mouseGrabbed = true;
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
        KeyMapping.releaseAll();
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    private double guiX(double x) {
        Window w = minecraft.getWindow();
        return x * w.getGuiScaledWidth() / w.getScreenWidth();
    }

    private double guiY(double y) {
        Window w = minecraft.getWindow();
        return y * w.getGuiScaledHeight() / w.getScreenHeight();
    }

    /** A button went down ({@code action} GLFW_PRESS) or up (GLFW_RELEASE). */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean pressed = action == GLFW.GLFW_PRESS;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) leftPressed = pressed;
        else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) rightPressed = pressed;
        else if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) middlePressed = pressed;
        if (pressed) activeButton = button;
        else if (activeButton == button) activeButton = -1;

        Screen screen = minecraft.screen;
        if (screen != null) {
            double x = guiX(xpos), y = guiY(ypos);
            if (pressed) screen.mouseClicked(x, y, button);
            else screen.mouseReleased(x, y, button);
            if (!pressed) KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
            return;
        }
        // With no screen, a press here never grabs the cursor, unlike Minecraft, which grabs it on
        // a press while the cursor is free.
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, pressed);
        if (pressed) KeyMapping.click(key);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(guiX(xpos), guiY(ypos), xOffset, yOffset);
            return;
        }
        // Offsets are added as given, while Minecraft first scales them by the wheel-sensitivity
        // option, or takes only their sign when discrete scrolling is on.
        accumulatedScrollX += xOffset;
        accumulatedScrollY += yOffset;
    }

    /** The cursor moved to ({@code x}, {@code y}) in window pixels. */
    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        Screen screen = minecraft.screen;
        if (screen != null && !mouseGrabbed) {
            Window w = minecraft.getWindow();
            double gx = guiX(x), gy = guiY(y);
            screen.mouseMoved(gx, gy);
            if (activeButton != -1) {
                screen.mouseDragged(gx, gy, activeButton,
                    dx * w.getGuiScaledWidth() / w.getScreenWidth(), dy * w.getGuiScaledHeight() / w.getScreenHeight());
            }
        }
        if (mouseGrabbed) {
            accumulatedDX += dx;
            accumulatedDY += dy;
        }
        xpos = x;
        ypos = y;
    }

    /** Spends the grabbed-cursor motion on the player's view (as the game does once per frame). */
    public void turnPlayer(double movementTime) {
        double dx = accumulatedDX;
        double dy = accumulatedDY;
        accumulatedDX = 0;
        accumulatedDY = 0;
        if (!mouseGrabbed || minecraft.player == null) return;
        // The only scale here is sensitivity, while Minecraft also smooths the motion for the
        // cinematic camera and slows it while scoping with a spyglass.
        double s = minecraft.options.sensitivity * 0.6 + 0.2;
        double scale = s * s * s * 8.0;
        var player = minecraft.player;
        player.setYRot(player.getYRot() + (float) (dx * scale * 0.15));
        float pitch = player.getXRot() + (float) (dy * scale * 0.15 * (minecraft.options.invertYMouse ? -1 : 1));
        player.setXRot(Math.max(-90f, Math.min(90f, pitch)));
    }
}
