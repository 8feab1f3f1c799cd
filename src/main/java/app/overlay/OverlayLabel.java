/*
 * Small text badge drawn over the screen through the system WindowManager and anchored to the
 * bottom-right corner. The constructor builds the TextView and, on first setup, the layout
 * parameters and the window manager. show sets the text and adds the view once, and hide removes
 * it. The showing flag keeps add and remove paired, so the view is not added twice or removed when
 * absent. While shown, the window ignores focus and touch and keeps the screen on.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class OverlayLabel {
    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    public TextView labelView;

    public Context context;

    public boolean showing = false;

    public OverlayLabel(Context activity) {
        this.context = activity;
        createView();
    }

    public void hide() {
        if (windowManager != null && labelView != null) {
            if (showing) {
                windowManager.removeView(labelView);
                showing = false;
            }
        }
    }

    /**
     * With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges; the
     * constructor passes 0, 0, which puts the badge in the corner.
     */
    public final void createLayoutParams(int x, int y) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = 80;
        layoutParams.height = 50;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    public void show(String text) {
        // Appending "" turns a null text into the string "null" instead of passing null to
        // setText.
        labelView.setText(text + ""); 
        if (!showing) {			
            windowManager.addView(labelView, layoutParams);
            showing = true;
        }
    }

    public final void createView() {
        labelView = new TextView(context);
        labelView.setText("release");
        labelView.setTextColor(Color.parseColor("#ffffff"));
        labelView.setWidth(80);
        labelView.setHeight(50);
        labelView.setGravity(Gravity.CENTER);
        labelView.setBackgroundColor(Color.parseColor("#cc000000"));	
        // Only the first call sets up the layout parameters and the window manager; later calls
        // rebuild just the TextView.
        if (windowManager == null) {
            createLayoutParams(0, 0);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }
}
