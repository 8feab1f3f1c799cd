/*
 * Holds timer values tick, start, remaining and timeout as ints, plus reserved with no accessor.
 * Both constructors leave all fields 0, ignoring the int argument. Nothing here counts down:
 * remaining changes only through setRemaining. setTick returns nothing; the other setters return
 * 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class TimerState {
    public int reserved;

    public int tick;

    public int start;

    public int remaining;

    public int timeout;

    public TimerState() {
    }

    public TimerState(int unused) {
    }

    public int getTimeout() {
        return timeout;
    }

    public int setTimeout(int value) {
        timeout = value;
        ;
        return 0;
    }

    public int getRemaining() {
        return remaining;
    }

    public int setRemaining(int value) {
        remaining = value;
        ;
        return 0;
    }

    public int getStart() {
        return start;
    }

    public int setStart(int value) {
        start = value;
        ;
        return 0;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }
}
