/*
 * Tab strip built on PagerTitleStrip. It draws an indicator bar at the bottom, spanning the
 * horizontal extent of c plus tabPadding, and can add a full-width underline. The constructor
 * converts dp sizes to pixels and sends padding and text spacing back through the overridden
 * setters so their minimums hold. updateTextPositions derives the indicator's alpha from the
 * scroll offset and invalidates the old and new indicator areas, and onDraw paints from that
 * state. onTouchEvent records where a press starts and ignores gestures that move past the touch
 * slop. A release to the left or right of c's padded bounds steps a's current item by one.
 */
package widget.pager;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

public class PagerTabStrip extends androidx.viewpager.widget.PagerTitleStrip {
    public static final String CLASS_NAME = "PagerTabStrip";
    public static final int MIN_PADDING_BOTTOM = 6;
    public static final int MIN_TEXT_SPACING = 64;
    public static final int INDICATOR_HEIGHT = 3;
    public static final int MIN_STRIP_HEIGHT = 32;
    public static final int MIN_HEIGHT = 32;
    public static final int UNDERLINE_HEIGHT = 1;
    public static final int TAB_PADDING = 16;
    /**
     * indicatorHeight and the five fields after it hold pixel sizes, set once in the constructor
     * by scaling dp values by display density.
     */
    public int indicatorHeight;
    public int minPaddingBottom;
    public int minTextSpacing;
    public int minHeight;
    public int underlineHeight;
    public int tabPadding;
    /**
     * Where the current gesture began; each move is compared against touchSlop from this point.
     */
    public float downX;
    public float downY;
    public int touchSlop;
    /**
     * Base color of the indicator; onDraw keeps only its RGB and supplies the alpha byte itself.
     */
    public int tabIndicatorColor;
    public final Paint paint;
    public final Rect tabRect;
    /**
     * Indicator opacity from 0 to 255, recomputed in updateTextPositions.
     */
    public int alpha;
    /**
     * When true, onDraw adds an opaque underline across the padded width.
     */
    public boolean drawFullUnderline;
    /**
     * Set once a gesture moves past the touch slop; every event after that returns false until the
     * next ACTION_DOWN.
     */
    public boolean ignoreTouch;
    /**
     * Becomes true once setDrawFullUnderline is called; from then on, background changes no longer
     * switch drawFullUnderline.
     */
    public boolean fullUnderlineSet;

    public PagerTabStrip(@NonNull Context context) {
        this(context, (AttributeSet)null);
    }

    public PagerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.tabRect = new Rect();
        this.alpha = 255;
        this.drawFullUnderline = false;
        this.fullUnderlineSet = false;
        // The indicator color starts from the inherited value n.
        this.tabIndicatorColor = this.n;
        this.paint.setColor(this.tabIndicatorColor);
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 2.625, 3dp gives 7.875 + 0.5 = 8.375,
        // which truncates to 8.
        this.indicatorHeight = (int)(3.0F * density + 0.5F);
        this.minPaddingBottom = (int)(6.0F * density + 0.5F);
        // Unlike the other sizes this one truncates without the 0.5 term: at density 1.33, 64dp
        // gives 85.12, which becomes 85.
        this.minTextSpacing = (int)(64.0F * density);
        this.tabPadding = (int)(16.0F * density + 0.5F);
        this.underlineHeight = (int)(1.0F * density + 0.5F);
        this.minHeight = (int)(32.0F * density + 0.5F);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Re-applies the current padding and text spacing through the overrides below so their
        // minimums are enforced; minPaddingBottom and minTextSpacing must already be set by this
        // point.
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        this.setTextSpacing(this.getTextSpacing());
        // Lets onDraw run, since a ViewGroup skips its own drawing by default.
        this.setWillNotDraw(false);
        // b and d become focusable, and a click on b or d steps a's current item down or up by
        // one.
        this.b.setFocusable(true);
        this.b.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                PagerTabStrip.this.a.setCurrentItem(PagerTabStrip.this.a.getCurrentItem() - 1);
            }
        });
        this.d.setFocusable(true);
        this.d.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                PagerTabStrip.this.a.setCurrentItem(PagerTabStrip.this.a.getCurrentItem() + 1);
            }
        });
        // With no background the full underline defaults on; fullUnderlineSet stays false, so
        // later background setters can still change it.
        if (this.getBackground() == null) {
            this.drawFullUnderline = true;
        }

    }

    @Override
    public void updateTextPositions(int position, float positionOffset, boolean force) {
        // Captures the indicator bounds before super repositions c, then unions in the bounds
        // afterwards, so invalidate repaints both the old and the new area.
        Rect rect = this.tabRect;
        int height = this.getHeight();
        int left = this.c.getLeft() - this.tabPadding;
        int right = this.c.getRight() + this.tabPadding;
        int top = height - this.indicatorHeight;
        rect.set(left, top, right, height);
        super.updateTextPositions(position, positionOffset, force);
        // An offset of 0 gives 0.5 × 2 × 255 = 255, 0.25 gives 127, and 0.5 gives 0, so the bar
        // fades out at mid-swipe and back in.
        this.alpha = (int)(Math.abs(positionOffset - 0.5F) * 2.0F * 255.0F);
        rect.union(this.c.getLeft() - this.tabPadding, top, this.c.getRight() + this.tabPadding, height);
        this.invalidate(rect);
    }

    public boolean getDrawFullUnderline() {
        return this.drawFullUnderline;
    }

    @ColorInt
    public int getTabIndicatorColor() {
        return this.tabIndicatorColor;
    }

    @Override
    public int getMinHeight() {
        // Keeps the strip at least 32dp tall, whatever the superclass computes.
        return Math.max(super.getMinHeight(), this.minHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        int left = this.c.getLeft() - this.tabPadding;
        int right = this.c.getRight() + this.tabPadding;
        int top = height - this.indicatorHeight;
        // Keeps the RGB of tabIndicatorColor and puts alpha in the top byte; for example, alpha
        // 127 with 0xFF33B5E5 gives 0x7F33B5E5.
        this.paint.setColor(this.alpha << 24 | this.tabIndicatorColor & 16777215);
        canvas.drawRect((float)left, (float)top, (float)right, (float)height, this.paint);
        if (this.drawFullUnderline) {
            // -16777216 is 0xFF000000, so the underline is fully opaque whatever the indicator
            // alpha is.
            this.paint.setColor(this.tabIndicatorColor & 16777215 | -16777216);
            // The underline spans from the left padding to the right padding and is
            // underlineHeight pixels tall at the bottom edge.
            canvas.drawRect((float)this.getPaddingLeft(), (float)(height - this.underlineHeight), (float)(this.getWidth() - this.getPaddingRight()), (float)height, this.paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN. Once a gesture has been marked as a drag, its later events,
        // including the release, are refused, so a drag never changes the item.
        if (action != 0 && this.ignoreTouch) {
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();
            switch (action) {
                case 0:
                    this.downX = x;
                    this.downY = y;
                    this.ignoreTouch = false;
                    break;
                // Action 1 is ACTION_UP. A release left of c's padded left edge steps a's item
                // down by one, and right of its padded right edge up by one; a release over c does
                // nothing.
                case 1:
                    if (x < (float)(this.c.getLeft() - this.tabPadding)) {
                        this.a.setCurrentItem(this.a.getCurrentItem() - 1);
                    } else if (x > (float)(this.c.getRight() + this.tabPadding)) {
                        this.a.setCurrentItem(this.a.getCurrentItem() + 1);
                    }
                    break;
                // Action 2 is ACTION_MOVE; moving more than touchSlop on either axis marks the
                // gesture as a drag.
                case 2:
                    if (Math.abs(x - this.downX) > (float)this.touchSlop || Math.abs(y - this.downY) > (float)this.touchSlop) {
                        this.ignoreTouch = true;
                    }
            }

            // Returning true on the down event keeps the strip receiving the rest of the gesture.
            return true;
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        if (!this.fullUnderlineSet) {
            // The underline is drawn only when the color's alpha byte is 0: 0x00FFFFFF turns it
            // on, and 0xFF000000 turns it off.
            this.drawFullUnderline = (color & -16777216) == 0;
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        if (!this.fullUnderlineSet) {
            // A null drawable leaves no background, so the underline is turned on.
            this.drawFullUnderline = drawable == null;
        }

    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        super.setBackgroundResource(resId);
        if (!this.fullUnderlineSet) {
            // Resource id 0 clears the background, so the underline is turned on.
            this.drawFullUnderline = resId == 0;
        }

    }

    /**
     * An explicit choice that overrides the background-based default from then on.
     */
    public void setDrawFullUnderline(boolean drawFull) {
        this.drawFullUnderline = drawFull;
        this.fullUnderlineSet = true;
        this.invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Bottom padding below minPaddingBottom is raised to it; the other sides pass through
        // unchanged.
        if (bottom < this.minPaddingBottom) {
            bottom = this.minPaddingBottom;
        }

        super.setPadding(left, top, right, bottom);
    }

    public void setTabIndicatorColor(@ColorInt int color) {
        this.tabIndicatorColor = color;
        // Sets the paint at full value, but onDraw replaces its alpha on the next draw.
        this.paint.setColor(this.tabIndicatorColor);
        this.invalidate();
    }

    public void setTabIndicatorColorResource(@ColorRes int resId) {
        // Resolves the color resource against this view's context through ContextCompat.
        this.setTabIndicatorColor(ContextCompat.getColor(this.getContext(), resId));
    }

    @Override
    public void setTextSpacing(int spacingPixels) {
        // Text spacing below minTextSpacing is raised to it before it reaches the superclass.
        if (spacingPixels < this.minTextSpacing) {
            spacingPixels = this.minTextSpacing;
        }

        super.setTextSpacing(spacingPixels);
    }
}
