package lefu.api;

/**
 * Plain holder of a boxed key index and four key strings.
 */
public class KeyInfo2 {
    public Byte keyIndex;
    public String keyA;
    public String keyB;
    public String keyC;
    public String keyD;
}
