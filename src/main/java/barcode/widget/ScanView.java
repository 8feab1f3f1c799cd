/*
 * Compound scan overlay: it inflates one of two layouts into itself according to
 * StyleConfig.style, finds the message text and the scan line, and starts the R.anim.scan_anim
 * animation on the line; setText updates the message.
 */
package barcode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;

import style.StyleConfig;

public class ScanView extends FrameLayout {
    public TextView messageText;
    public View rootView;
    public ImageView scanLine;

    public ScanView(Context context) {
        super(context);
        initView();
    }

    public ScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public ScanView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    /**
     * Styles 3 and 4 use scan_view_secondary, and every other value uses scan_view; inflate with
     * this as the root attaches the layout and returns this view.
     */
    private View getView() {
        int i = StyleConfig.style;
        if (i == 1) {
            return inflate(getContext(), R.layout.scan_view, this);
        }
        if (i == 2) {
            return inflate(getContext(), R.layout.scan_view, this);
        }
        if (i == 3) {
            return inflate(getContext(), R.layout.scan_view_secondary, this);
        }
        if (i != 4) {
            return inflate(getContext(), R.layout.scan_view, this);
        }
        return inflate(getContext(), R.layout.scan_view_secondary, this);
    }

    public final void initView() {
        this.rootView = getView();
        // Both ids must exist in either layout, or findViewById returns null and setText or the
        // animation fails.
        this.messageText = (TextView) this.rootView.findViewById(R.id.scan_text);
        this.scanLine = (ImageView) this.rootView.findViewById(R.id.scan_image);
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scan_anim);
        // A linear interpolator keeps the line moving at constant speed.
        loadAnimation.setInterpolator(new LinearInterpolator());
        this.scanLine.setAnimation(loadAnimation);
        this.scanLine.startAnimation(loadAnimation);
    }

    public void setText(CharSequence charSequence) {
        this.messageText.setText(charSequence);
    }
}
