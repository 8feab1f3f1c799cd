package entry;

import android.graphics.Rect;

/**
 * Screen rectangles of the PIN pad keys (digits, cancel, clear and enter) handed to the secure
 * keypad.
 */
public class KeypadLayout {
    public Rect key0Rect, key1Rect, key2Rect, key3Rect, key4Rect, key5Rect, key6Rect, key7Rect, key8Rect, key9Rect;
    public Rect cancelKeyRect, clearKeyRect, enterKeyRect;

    public Rect getKey0Rect() { return key0Rect; }
    public Rect getKey1Rect() { return key1Rect; }
    public Rect getKey2Rect() { return key2Rect; }
    public Rect getKey3Rect() { return key3Rect; }
    public Rect getKey4Rect() { return key4Rect; }
    public Rect getKey5Rect() { return key5Rect; }
    public Rect getKey6Rect() { return key6Rect; }
    public Rect getKey7Rect() { return key7Rect; }
    public Rect getKey8Rect() { return key8Rect; }
    public Rect getKey9Rect() { return key9Rect; }
    public Rect getCancelKeyRect() { return cancelKeyRect; }
    public Rect getClearKeyRect() { return clearKeyRect; }
    public Rect getEnterKeyRect() { return enterKeyRect; }
}
