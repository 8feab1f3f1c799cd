/*
 * Holds count, total, max and limit ints, all 0 after either constructor since the int argument is
 * ignored. total has no accessor here; each setter shown returns 0 and does not check count
 * against max or limit.
 */
package apdu;

/// Declares the fields of a data structure.
public class CounterSet {
    public int count;

    public int total;

    public int max;

    public int limit;

    public CounterSet() {
    }

    public CounterSet(int unused) {
    }

    public int getCount() {
        return count;
    }

    public int setCount(int value) {
        count = value;
        ;
        return 0;
    }

    public int getMax() {
        return max;
    }

    public int setMax(int value) {
        max = value;
        ;
        return 0;
    }

    public int getLimit() {
        return limit;
    }

    public int setLimit(int value) {
        limit = value;
        ;
        return 0;
    }

}
