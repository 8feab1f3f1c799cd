package apdu;

/// Declares the fields of a data structure.
public class Sle4428Params {
    /** First byte of the card memory the call covers. */
    public int offset;

    /** Number of bytes. */
    public int length;

    /** Access mode of the call. */
    public int mode;

    public Sle4428Params() {
    }

    /**
     * The int argument is ignored, so this behaves the same as the no-arg constructor.
     */
    public Sle4428Params(int unused) {
    }
}
