/*
 * Holds two int constants and six string constants; five strings have four characters and one has
 * two.
 */
package emv4;

public interface HexCodes {
    int hexCodeA = 0;
    int hexCodeB = 1;
    String hexCodeC2 = "00C2";
    String hexCodeD6B = "6B";
    String hexCodeC4 = "00C4";
    String hexCodeC0 = "00C0";
    String hexCodeC1 = "00C1";
    String hexCodeC7 = "00C7";
}
