// Stand-in for the USDK (com.usdk.apiservice) on-screen PIN keyboard layout: the keyboard area and its buttons.
package com.usdk.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyLayout implements Parcelable {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final List<PinButtonLayout> buttons = new ArrayList<>();

    public SoftKeyLayout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void addPinBtnLayout(PinButtonLayout layout) {
        buttons.add(layout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
    }

    public static class PinButtonLayout {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int keyCode;

        public PinButtonLayout(int x, int y, int width, int height, int keyCode) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.keyCode = keyCode;
        }
    }
}
