// Stand-in for Minecraft's EditBox: a one-line text field with max length, responder, cursor and selection; takes typed chars and editing keys while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * Edits always go through here, while Minecraft's EditBox drops them when setEditable(false)
     * was called or when its text filter rejects the result.
     */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        String typed = filterText(text);
        if (typed.length() > room) typed = typed.substring(0, room);
        value = new StringBuilder(value).replace(start, end, typed).toString();
        setCursorPosition(start + typed.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChar(c)) out.append(c);
        return out.toString();
    }

    private static boolean isAllowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /** Deletes {@code count} characters from the cursor (negative: backwards), or the selection if there is one. */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(to, cursorPos);
        int end = Math.max(to, cursorPos);
        if (start == end) return;
        value = new StringBuilder(value).delete(start, end).toString();
        moveCursorTo(start, false);
        onValueChange(value);
    }

    public void moveCursor(int delta, boolean select) {
        moveCursorTo(cursorPos + delta, select);
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(cursorPos);
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean select = Screen.hasShiftDown();
        if (keyCode == InputConstants.KEY_A && Screen.hasControlDown() && !Screen.hasShiftDown() && !Screen.hasAltDown()) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        // Only these keys are handled, while Minecraft's EditBox also copies, cuts and pastes
        // through the clipboard and moves or deletes by word when Control is held.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> moveCursor(-1, select);
            case InputConstants.KEY_RIGHT -> moveCursor(1, select);
            case InputConstants.KEY_HOME -> moveCursorToStart(select);
            case InputConstants.KEY_END -> moveCursorToEnd(select);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (!isAllowedChar(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        // No scroll offset is added here, while Minecraft adds the box's display offset, so in a
        // scrolled box a click there lands further along the text.
        moveCursorTo(font.plainSubstrByWidth(value, offset).length(), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int color = textColor;
        int x = getX() + (bordered ? 4 : 0);
        int y = getY() + (bordered ? (height - 8) / 2 : 0);
        // Only the whole value is drawn here, while Minecraft also draws the border, only the
        // visible scrolled part of the text, the cursor and the selection highlight.
        graphics.drawString(font, value, x, y, color);
    }
}
