/*
 * Holds negative error codes; the Alt names repeat -11 and -12 exactly.
 */
package emv4;

public interface EmvErrorCodes {
    int errorMinus11 = -11;
    int errorMinus12 = -12;

    int errorMinus11Alt = -11;
    int errorMinus12Alt = -12;
    int errorMinus13 = -13;
}
