// Stand-in for Create's ServerSpeedProvider: how fast the server ticks relative to normal, as seen by the client.
package com.simibubi.create.foundation.utility;

public class ServerSpeedProvider {
    /** 1 = the server runs at full speed; the harness may set it. */
    public static float speed = 1;

    /**
     * Gives the settable field, unlike Create, which measures the speed from server packets.
     */
    public static float get() {
        return speed;
    }
}
