/*
 * Video view that plays a fixed video file from the "conffiles" folder once parsed, and sizes
 * itself to fill its slot while keeping the video's aspect ratio. onMeasure computes the oversized
 * dimensions and a centering offset, and layout shifts the view's bounds by that offset, so the
 * overflow is split evenly on both sides.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.form.OptionParser;

import com.sdk.common.entities.Option;

import app.storage2.FilesUtils;

public class MCSuccessView extends VideoView implements OptionParser {

    /**
     * Set by onMeasure and added to every bound in layout; negative values move the view left or
     * up.
     */
    private int offsetX;
    private int offsetY;

    public MCSuccessView(Context context) {
        super(context);
    }

    public MCSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MCSuccessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l + offsetX, t + offsetY, r + offsetX, b + offsetY);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Size measured by the video view for the video
        int videoWidth = getMeasuredWidth();
        int videoHeight = getMeasuredHeight();

        //Size given to this view by the measure specs
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        /*
         * Keep the video aspect ratio while filling the other dimension of the view,
         * then shift the video so it stays centered.
         */

        offsetY = offsetX = 0;
        // When the video fills the width, the width is scaled to the full height. An 800x450 video
        // in an 800x1280 slot becomes 2275 wide with offsetX -737, which centers it; otherwise the
        // height is scaled from the width the same way.
        if (videoWidth == width) {
            int scaledWidth = (int) ((float) videoWidth / videoHeight * height);
            this.setMeasuredDimension(scaledWidth, height);
            offsetX = -(scaledWidth - width) / 2;
        } else {
            int scaledHeight = (int) ((float) videoHeight / videoWidth * width);
            this.setMeasuredDimension(width, scaledHeight);
            offsetY = -(scaledHeight - height) / 2;
        }
    }

    @Override
    public void parse(XmlResourceParser parser, Option formOption) {
        setVideoURI(Uri.fromFile(FilesUtils.getFile(getContext(), "conffiles", "MC_SensoryTransaction_DL_800x1280.mp4")));
        // start is posted, so playback begins on a later turn of the UI thread instead of inside
        // parse.
        post(this::start);
    }

    @Override
    public void setId(String id) {
    }
}
