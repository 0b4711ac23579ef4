package com.valneren.aeroworks.foundation.input;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 22's readings with the real LWJGL GLFW and no device attached: edges, and the source names channels bind. */
class InputReadingTest {

    @Test
    void aVanishedJoystickReleasesEachHeldButtonAndHatDirection() {
        List<String> edges = new ArrayList<>();
        var namer = InputSource.rawDigitalNamer((name, now) -> edges.add(name + (now ? "+" : "-")));
        // Passing null for the previous reading gives an empty map and no callbacks.
        assertEquals(Map.of(), GamepadInput.pollRawDigitalEdges(null, namer)); // a first reading reports nothing
        // With no device attached, the device in the previous reading is gone. Each held input
        // then gets a release edge, buttons before hat directions.
        assertEquals(Map.of(), GamepadInput.pollRawDigitalEdges(Map.of("g", new GamepadInput.RawDigital(
                new boolean[] {false, true}, new byte[] {3})), namer)); // it held button 1 and the hat up-right
        assertEquals(List.of("joystick.g.btn.1-", "joystick.g.hat.0.up-", "joystick.g.hat.0.right-"), edges);
        // Without a gamepad the result is null and the callback never runs.
        assertNull(GamepadInput.pollButtonEdges(new boolean[15], (button, now) -> fail()));
        assertNull(GamepadInput.pollAxes());
        assertEquals(Map.of(), GamepadInput.pollRawSticksByGuid());
    }

    @Test
    void sourceNamesParseBackToTheirParts() {
        assertEquals(5, InputSource.gamepadAxisIndex(InputSource.gamepadAxis(5)));
        // Button names share the axis prefix but still parse to -1 as an axis.
        assertEquals(-1, InputSource.gamepadAxisIndex(InputSource.gamepadButton(0))); // same prefix, not an axis
        assertEquals(14, InputSource.gamepadButtonIndex(InputSource.gamepadButton(14)));
        // A GUID may hold the marker text; the last marker splits.
        assertEquals(new InputSource.RawAxis("a.axis.b", 3), InputSource.rawAxisOf(InputSource.rawAxis("a.axis.b", 3)));
        assertNull(InputSource.rawAxisOf("joystick.g.axis.-1"));
        assertNull(InputSource.rawAxisOf("joystick..axis.1"));
        assertEquals(new InputSource.RawHat("g", 2, 3), InputSource.rawHatOf(InputSource.rawHat("g", 2, 3)));
        assertNull(InputSource.rawHatOf("joystick.g.hat.0.north"));
        assertNull(InputSource.rawHatOf("joystick.g.hat.up"));
        assertTrue(InputSource.isMouseAxis("mouse.y"));
        assertFalse(InputSource.isMouseAxis("mouse.wheel.up"));
    }
}
