/*
 * Holds min, max, warn and alert ints, all 0 after either constructor since the int argument is
 * ignored. No ordering between them is enforced; setMin returns an int 0 and the other setters a
 * byte 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class LimitSet {
    public int min;

    public int max;

    public int warn;

    public int alert;

    public LimitSet() {
    }

    public LimitSet(int unused) {
    }

    public int getMin() {
        return min;
    }

    public int setMin(int value) {
        min = value;
        ;
        return 0;
    }

    public byte setMax(int value) {
        max = value;
        ;
        return 0;
    }

    public int getMax() {
        return max;
    }

    public byte setWarn(int value) {
        warn = value;
        ;
        return 0;
    }

    public int getWarn() {
        return warn;
    }

    public byte setAlert(int value) {
        alert = value;
        ;
        return 0;
    }

    public int getAlert() {
        return alert;
    }

}
