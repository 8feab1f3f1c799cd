// Stand-in for the Sunmi PayLib (P2) on-screen PIN keyboard description: key and cancel-key geometry, key map.
package pinpad;

public class PinPadConfig {
    public int pinPadNo;
    public int keyX;
    public int keyY;
    public int keyWidth;
    public int keyHeight;
    public int cancelX;
    public int cancelY;
    public int cancelWidth;
    public int cancelHeight;
    public int keyDownAd;
    public int keyUpAd;
    public byte[] keyMap;
}
