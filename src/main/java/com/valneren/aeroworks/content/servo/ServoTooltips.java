/*
 * Shared helpers for servo goggle tooltips: degree values with Create's translated degree unit,
 * indented label-value rows, and an over-speed warning that is added only above a fixed RPM.
 */
package com.valneren.aeroworks.content.servo;

import com.simibubi.create.foundation.utility.CreateLang;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ServoTooltips {
    public static final String HEADER_INDENT = "    ";
    public static final String ROW_INDENT = "     ";

    public static final float OVER_SPEED_RPM = 96f;

    private ServoTooltips() {
    }

    public static MutableComponent degreeText(float degrees) {
        // Locale.ROOT keeps a dot as the decimal separator in every locale; e.g. 12.345 gives
        // "12.3" followed by the unit.
        String value = String.format(Locale.ROOT, "%.1f", degrees);
        return Component.literal(value + CreateLang.translateDirect("generic.unit.degrees").getString());
    }

    public static String formatStep(int degrees) {
        // Integer form with no decimals, used for step sizes; e.g. 15 gives "15" plus the unit.
        return degrees + CreateLang.translateDirect("generic.unit.degrees").getString();
    }

    public static MutableComponent angleLine(String labelKey, float degrees) {
        return Component.literal(ROW_INDENT)
                .append(Component.translatable(labelKey).withStyle(ChatFormatting.GRAY))
                .append(degreeText(degrees).withStyle(ChatFormatting.AQUA));
    }

    public static boolean appendOverSpeedWarning(List<Component> tooltip, float speed) {
        // Compares the magnitude, so -100 warns just like 100, while exactly 96 does not; the
        // return value tells whether lines were added.
        if (Math.abs(speed) <= OVER_SPEED_RPM)
            return false;
        // A blank line separates the warning from the rows above it.
        tooltip.add(Component.empty());
        tooltip.add(Component.literal(ROW_INDENT)
                .append(Component.translatable("tooltip.aeroworks.servo.over_speed_line1").withStyle(ChatFormatting.RED)));
        tooltip.add(Component.literal(ROW_INDENT)
                .append(Component.translatable("tooltip.aeroworks.servo.over_speed_line2").withStyle(ChatFormatting.RED)));
        return true;
    }
}
