// Stand-in for Catnip's LerpedFloat: a value that chases a target each tick and interpolates by partial ticks.
package net.createmod.catnip.animation;

public class LerpedFloat {
    private float previousValue;
    private float value;
    private float chaseTarget;
    private float chaseSpeed;
    private Chaser chaser = Chaser.IDLE;

    protected LerpedFloat() {
    }

    /** Interpolates linearly between the last two ticks' values. */
    public static LerpedFloat linear() {
        return new LerpedFloat();
    }

    public LerpedFloat startWithValue(double value) {
        this.previousValue = this.value = this.chaseTarget = (float) value;
        return this;
    }

    public void chase(double target, double speed, Chaser chaser) {
        this.chaseTarget = (float) target;
        this.chaseSpeed = (float) speed;
        this.chaser = chaser;
    }

    public void tickChaser() {
        previousValue = value;
        value = chaser.chase(value, chaseSpeed, chaseTarget);
    }

    public float getValue(float partialTicks) {
        return previousValue + (value - previousValue) * partialTicks;
    }

    @FunctionalInterface
    public interface Chaser {
        /** Stays where it is. */
        Chaser IDLE = (current, speed, target) -> (float) current;
        /** Covers the fraction {@code speed} of the remaining distance each tick; snaps when within 1e-4. */
        Chaser EXP = (current, speed, target) -> {
            double next = current + (target - current) * speed;
            return (float) (Math.abs(target - next) < 1e-4 ? target : next);
        };

        float chase(double current, double speed, double target);
    }
}
