/*
 * Holds two int constants, 3 and 4, copied into the classes that read them.
 */
package emv4;

public interface EmvOptions {
    int optionA = 3;
    int optionB = 4;
}
