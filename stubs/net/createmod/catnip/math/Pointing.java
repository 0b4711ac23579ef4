// Stand-in for Catnip's Pointing: which way a Ponder hint arrow points.
package net.createmod.catnip.math;

public enum Pointing {
    UP, DOWN, LEFT, RIGHT
}
