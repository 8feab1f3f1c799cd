/*
 * Holds low, high, peak and reserved ints, all 0 after either constructor since the int argument
 * is ignored. No order between low and high is enforced; setPeak returns nothing and the other
 * setters return 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class ThresholdSet {
    public int low;

    public int high;

    public int peak;

    public int reserved;

    public ThresholdSet() {
    }

    public ThresholdSet(int unused) {
    }

    public int getHigh() {
        return high;
    }

    public int setHigh(int value) {
        high = value;
        ;
        return 0;
    }

    public int getPeak() {
        return peak;
    }

    public void setPeak(int peak) {
        this.peak = peak;
    }

    public int getLow() {
        return low;
    }

    public int setLow(int value) {
        low = value;
        ;
        return 0;
    }

}
