/*
 * Holds sw1, sw2 and length ints plus code, which has no accessor here; both constructors leave
 * every field 0, ignoring the int argument. Each setter returns 0 without range checks, so a value
 * such as 300 is kept as given.
 */
package apdu;

/// Declares the fields of a data structure.
public class StatusRegister {
    public int code;

    public int sw1;

    public int sw2;

    public int length;

    public StatusRegister() {
    }

    public StatusRegister(int unused) {
    }

    public int getLength() {
        return length;
    }

    public int setLength(int value) {
        length = value;
        ;
        return 0;
    }

    public int getSw2() {
        return sw2;
    }

    public int setSw2(int value) {
        sw2 = value;
        ;
        return 0;
    }

    public int getSw1() {
        return sw1;
    }

    public int setSw1(int value) {
        sw1 = value;
        ;
        return 0;
    }

}
