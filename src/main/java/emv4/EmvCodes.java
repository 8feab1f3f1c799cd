/*
 * Holds fifteen named integer constants, which are copied at compile time into any class that
 * reads them.
 */
package emv4;

public interface EmvCodes {
    int codeA = 0;
    int codeB = 1;
    int codeC = 3;
    int codeD = 9;
    int codeE = 49;
    int codeF = 23;
    int codeG = 33;
    int codeH = 32;
    int codeI = 40;
    int codeJ = 51;
    int codeK = 52;

    int codeL = 10;
    int codeM = 11;

    int codeN = 80;
    int codeO = 48;
}
