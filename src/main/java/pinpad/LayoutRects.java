/*
 * Groups the android.graphics.Rect bounds of each on-screen pinpad region into one mutable holder.
 * These cover the keyboard, display, prompt, action keys, digit keys and status areas. All fields
 * are public and start null. Some also have getter/setter pairs that read or replace the same
 * field, so both paths see the same value. PinpadDevice.getKeypadLayout takes an instance of this
 * holder.
 */
package pinpad;

import android.graphics.Rect;

public class LayoutRects {

    /**
     * Fields can be set directly. The setters below only assign the reference they are given, so a
     * caller that later changes its Rect also changes what this holder returns.
     */
    public Rect keyboardRect;
    public Rect displayRect;
    public Rect promptRect;
    public Rect confirmRect;
    public Rect clearRect;
    public Rect cancelRect;
    public Rect enterRect;
    public Rect backspaceRect;
    public Rect hintRect;
    public Rect deleteRect;
    public Rect helpRect;
    public Rect statusRect;
    public Rect scanRect;
    /** Digit keys 0-9 and the back key, as the on-screen pad lays them out. */
    public Rect key0Rect, key1Rect, key2Rect, key3Rect, key4Rect, key5Rect, key6Rect, key7Rect, key8Rect, key9Rect;
    /**
     * backRect and the digit-key rects have no accessors, so callers read and write these fields
     * directly.
     */
    public Rect backRect;

    /**
     * Leaves every rect null until a caller fills it in.
     */
    public LayoutRects()
    {
    }

    public Rect getKeyboardRect() {
        return keyboardRect;
    }

    public void setKeyboardRect(Rect keyboardRect) {
        this.keyboardRect = keyboardRect;
    }

    public Rect getDeleteRect() {
        return deleteRect;
    }

    public void setDeleteRect(Rect deleteRect) {
        this.deleteRect = deleteRect;
    }

    public Rect getDisplayRect() {
        return displayRect;
    }

    public void setDisplayRect(Rect displayRect) {
        this.displayRect = displayRect;
    }

    public Rect getPromptRect() {
        return promptRect;
    }

    public void setPromptRect(Rect promptRect) {
        this.promptRect = promptRect;
    }

    public Rect getConfirmRect() {
        return confirmRect;
    }

    public void setConfirmRect(Rect confirmRect) {
        this.confirmRect = confirmRect;
    }

    public Rect getClearRect() {
        return clearRect;
    }

    public void setClearRect(Rect clearRect) {
        this.clearRect = clearRect;
    }

    public Rect getCancelRect() {
        return cancelRect;
    }

    public void setCancelRect(Rect cancelRect) {
        this.cancelRect = cancelRect;
    }

    public Rect getEnterRect() {
        return enterRect;
    }

    public void setEnterRect(Rect enterRect) {
        this.enterRect = enterRect;
    }

    public Rect getBackspaceRect() {
        return backspaceRect;
    }

    public void setBackspaceRect(Rect backspaceRect) {
        this.backspaceRect = backspaceRect;
    }

    public Rect getHintRect() {
        return hintRect;
    }

    public void setHintRect(Rect hintRect) {
        this.hintRect = hintRect;
    }

    public Rect getHelpRect() {
        return helpRect;
    }

    public void setHelpRect(Rect helpRect) {
        this.helpRect = helpRect;
    }

    public Rect getScanRect() {
        return scanRect;
    }

    public void setScanRect(Rect scanRect) {
        this.scanRect = scanRect;
    }

    public Rect getStatusRect() {
        return statusRect;
    }

    public void setStatusRect(Rect statusRect) {
        this.statusRect = statusRect;
    }

    /**
     * The int argument is never read, so this behaves exactly like the no-argument constructor.
     */
    public LayoutRects(int ignored)
    {
    }
}
