/*
 * Holds lower, upper, current and target ints with no check that current or target lie between
 * lower and upper. setLower returns an int 0 and the other setters a byte 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class LimitRecord {
    public int lower;

    public int upper;

    public int current;

    public int target;

    public int getLower() {
        return lower;
    }

    public int setLower(int value) {
        lower = value;
        ;
        return 0;
    }

    public byte setTarget(int value) {
        target = value;
        ;
        return 0;
    }

    public int getTarget() {
        return target;
    }

    public byte setCurrent(int value) {
        current = value;
        ;
        return 0;
    }

    public int getCurrent() {
        return current;
    }

    public byte setUpper(int value) {
        upper = value;
        ;
        return 0;
    }

    public int getUpper() {
        return upper;
    }

}
