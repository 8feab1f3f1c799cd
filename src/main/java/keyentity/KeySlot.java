package keyentity;

/**
 * One master-key slot of the key database: the logical index the caller uses, the real index in
 * the key store, the algorithm (0 DES, 1 SM4) and the real indexes of its work keys.
 */
public class KeySlot {
    private final int index;
    private int realIndex;
    private int algorithm;
    private int pinKeyIndex;
    private int macKeyIndex;
    private int tdKeyIndex;
    private int encKeyIndex;

    public KeySlot(int index, int realIndex, int algorithm) {
        this.index = index;
        this.realIndex = realIndex;
        this.algorithm = algorithm;
    }

    public int getIndex() { return index; }
    public int getRealIndex() { return realIndex; }
    public int getAlgorithm() { return algorithm; }
    public int getPinKeyIndex() { return pinKeyIndex; }
    public void setPinKeyIndex(int i) { pinKeyIndex = i; }
    public int getMacKeyIndex() { return macKeyIndex; }
    public void setMacKeyIndex(int i) { macKeyIndex = i; }
    public int getTdKeyIndex() { return tdKeyIndex; }
    public void setTdKeyIndex(int i) { tdKeyIndex = i; }
    public int getEncKeyIndex() { return encKeyIndex; }
    public void setEncKeyIndex(int i) { encKeyIndex = i; }
}
