// Stand-in for the XGD N5 on-screen PIN pad service com.xinguodu.pincontrol.PinControl: keeps the
// pad's state (open, shown, pad mode, asterisks drawn) and hands out the touch events the run
// presses (type 4 digit, 5 clear, 1 cancel, 2 confirm, 6 timeout); digits never leave the pad.
package com.xinguodu.pincontrol;

import java.util.ArrayDeque;

public class PinControl {
    /** Events the run has pressed and the pad has not handed out yet. */
    public static final ArrayDeque<Integer> events = new ArrayDeque<>();
    public static PinControl last;

    public boolean open;
    public boolean shown;
    public int mode;
    public int minCount;
    public int maxCount;
    public int asterisks;

    public PinControl(int id) {
        last = this;
    }

    /** The run touches the pad. */
    public static synchronized void press(int eventType) {
        events.add(eventType);
    }

    public int open_pincontrol() {
        open = true;
        return 0;
    }

    public int close_pincontrol() {
        open = false;
        shown = false;
        return 0;
    }

    public int set_asterisk_count(int min, int max) {
        minCount = min;
        maxCount = max;
        return 0;
    }

    public int set_pinmode(int mode) {
        this.mode = mode;
        return 0;
    }

    public int show_new_pad() {
        if (!open) {
            return -1;
        }
        shown = true;
        asterisks = 0;
        return 0;
    }

    public int display_asterisk(int count) {
        asterisks = count;
        return 0;
    }

    public int hide_surface() {
        shown = false;
        return 0;
    }

    public int exit_check() {
        synchronized (PinControl.class) {
            events.clear();
        }
        return 0;
    }

    /** Hands out the next event: returns 1 with its type, 0 when none is waiting or the pad is not shown. */
    public int get_next_event(int[] type, int[] len, byte[] data) {
        synchronized (PinControl.class) {
            if (!open || !shown || events.isEmpty()) {
                return 0;
            }
            type[0] = events.poll();
            len[0] = 0;
            return 1;
        }
    }
}
