/*
 * Which redstone inputs are active, with a sign: LEFT -1, RIGHT +1, NONE and BOTH 0.
 */
package com.valneren.aeroworks.content.servo;

public enum SignalSide {
    NONE(0f), LEFT(-1f), RIGHT(1f), BOTH(0f);

    private final float sign;

    SignalSide(float sign) {
        this.sign = sign;
    }

    public float sign() {
        return sign;
    }
}
