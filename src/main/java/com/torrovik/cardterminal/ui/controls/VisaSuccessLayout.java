/*
 * A VideoView that plays one fixed video file from local storage and scales it to fill its offered
 * area. onMeasure enlarges one side to keep the measured aspect ratio and records a negative
 * offset that centres the overflow, and layout shifts the view by that offset. The two offset
 * fields carry state from measuring to layout, so layout must follow the onMeasure that set them.
 * parse ignores its arguments and only sets the source and schedules playback.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.form.OptionParser;

import app.storage2.FilesUtils;

import com.sdk.common.entities.Option;

import androidx.annotation.Nullable;

public class VisaSuccessLayout extends VideoView implements OptionParser {
    /**
     * Shifts applied in layout. Each onMeasure resets them to zero and then sets them; they are
     * zero or negative so the oversized view stays centred.
     */
    private int offsetX;
    private int offsetY;

    public VisaSuccessLayout(Context context) {
        super(context);
    }

    public VisaSuccessLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VisaSuccessLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisaSuccessLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setId(final String strId) {
    }

    @Override
    public void layout(final int left, final int top, final int right, final int bottom) {
        // All four edges move by the same amount, so the size is kept and only the position
        // shifts.
        super.layout(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int currentWidth = getMeasuredWidth();
        final int currentHeight = getMeasuredHeight();
        // The size the parent offers: the spec size for AT_MOST or EXACTLY, and 0 for UNSPECIFIED.
        final int svWidth = VideoView.getDefaultSize(0, widthMeasureSpec);
        final int svHeight = VideoView.getDefaultSize(0, heightMeasureSpec);

        offsetX = offsetY = 0;
        // If the width already matched the offer, the height was the limit, so the width is scaled
        // up to fill the offered height. For a 500x400 measure in a 500x800 offer: ratio 1.25,
        // width 1000, offsetX -250.
        if (currentWidth == svWidth) {
            float ratio = (float) currentWidth / currentHeight;
            int width = (int) ((float) svHeight * ratio);
            setMeasuredDimension(width, svHeight);
            offsetX = -(width - svWidth) / 2;
        } else {
            // Otherwise the view is stretched to the offered width. For a 400x300 measure in a
            // 600x300 offer: ratio 0.75, height 450, offsetY -75.
            float ratio = (float) currentHeight / currentWidth;
            int height = (int) ((float) svWidth * ratio);
            setMeasuredDimension(svWidth, height);
            offsetY = -(height - svHeight) / 2;
        }
    }

    @Override
    public void parse(final XmlResourceParser xmlParser, final Option option) {
        setVideoURI(Uri.fromFile(FilesUtils.getFile(getContext(), "conffiles", "VS_SensoryTransaction_DL_1080x1828.mp4")));
        // post delays start to a later run of the UI thread's message queue instead of starting
        // playback while parse is still running.
        post(this::start);
    }
}
