/*
 * An image view whose picture comes from option params or XML attributes: a base64 PNG, a file, or
 * a semicolon-separated list of files rotated on a timer. parse clears the rotation state, then
 * walks the params. It stops at the first PNG or FILE param that sets an image, and otherwise
 * falls back to the XML custom image file and vector background. A positive SHOW_TIMEOUT starts a
 * Timer whose task posts cycleImages to the main looper at that period. The timer is cancelled on
 * the next parse and on detach. Bitmaps and drawables are cached in ResourceCache by file name.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.form.OptionParser;
import app.ui.resources.ControlRegistry;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;
import ui.resources.ResourceManager;

import codec.Log2;

import com.sdk.common.entities.Option;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicImageView extends AppCompatImageView
        implements OptionParser {

    private static final String PARAM_PNG = "PNG";
    private static final String PARAM_FILE = "FILE";
    private static final String PARAM_FILE_ARRAY = "FILE_ARRAY";
    private static final String PARAM_SHOW_TIMEOUT = "SHOW_TIMEOUT";
    private static final String ATTR_CUSTOM_IMAGE = "image_external_customImage";
    private static final String ATTR_VECTOR_IMAGE = "image_external_vectorImage";

    protected String viewId;
    /**
     * Rotation state shared by parse and cycleImagesOf. The timer thread only posts, so these
     * fields are read and written on the main thread.
     */
    private String[] imageFiles = null;
    private int fileIndex = 0;
    private int timeoutSeconds = 0;
    private Timer t = null;

    public DynamicImageView(Context context) {
        super(context, null);
    }

    public DynamicImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false, leaving the current image, if the decode throws, returns nothing, or the
     * bytes are not a bitmap.
     */
    public boolean setImageFromBase64(String base64Str) {
        if (base64Str == null) {
            return false;
        }

        byte[] imageAsBytes = null;
        try {
            imageAsBytes = Log2.decode(base64Str);
        } catch (Exception ignored) {
        }
        if (imageAsBytes == null || imageAsBytes.length == 0) {
            return false;
        }

        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        if (bmp != null) {
            setImageBitmap(bmp);
            return true;
        }
        return false;
    }

    /**
     * On a cache miss, the name is resolved to a config file path and decoded. The bitmap is
     * cached only if decoding succeeds; a failure returns false and keeps the current image.
     */
    private boolean loadImageFile(String fileName) {
        if (fileName == null) {
            return false;
        }

        if (ResourceCache.getInstance().hasBitmap(fileName)) {
            setImageBitmap(ResourceCache.INSTANCE.getBitmap(fileName));
            return true;
        } else {
            String path = ResourceLoader.getConfigFilePath(getContext(), fileName);
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                setImageBitmap(bmp);
                ResourceCache.INSTANCE.putBitmap(fileName, bmp);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false only for a null name. Any other name returns true once the loader has been
     * asked.
     */
    public boolean loadBackgroundImage(String fileName) {
        if (fileName == null) {
            return false;
        }

        if (ResourceCache.getInstance().hasDrawable(fileName)) {
            setBackground(ResourceCache.INSTANCE.getDrawable(fileName));
        } else {
            ResourceManager mgr = ResourceManager.getInstance(getContext());
            Resources resources = mgr.getResources(ResourceManager.ResourceType.DRAWABLE);
            Drawable drw = ResourceLoader.getDrawableByName(resources, fileName, "com.torrovik.svg_res");
            ResourceCache.INSTANCE.putDrawable(fileName, drw);
            setBackground(drw);
        }
        return true;
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        final List<Option.Params> params = option != null ? option.getParams() : null;
        final String customImage = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_CUSTOM_IMAGE);
        final String vectorImage = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_VECTOR_IMAGE);

        // Reset so that a repeated parse neither keeps an earlier file list nor leaves an earlier
        // timer running.
        imageFiles = null;
        timeoutSeconds = 0;
        if (t != null) {
            t.cancel();
            t = null;
        }

        // Only PNG and FILE params set this. After a FILE_ARRAY, the XML fallback still runs and
        // can replace the first listed image.
        boolean set = false;
        if (params != null && !params.isEmpty()) {
            for (Option.Params param : params) {
                if (param == null) {
                    continue;
                }
                String paramName = param.getParamId();
                String paramValue = param.getValue();

                if (PARAM_PNG.equals(paramName)) {
                    // PNG given as a base64 string
                    set = setImageFromBase64(paramValue);
                } else if (PARAM_FILE.equals(paramName)) {
                    // PNG loaded from a file
                    set = loadImageFile(paramValue);
                } else if(PARAM_FILE_ARRAY.equals(paramName)) {
                    // Example: "a.png;b.png;" gives two names, because split drops trailing empty
                    // strings. A value with no ";" gives a one-element list.
                    imageFiles = paramValue.split(";");
                    fileIndex = 0;
                    if (imageFiles.length > 0) {
                        loadImageFile(imageFiles[0]);
                    }
                } else if (PARAM_SHOW_TIMEOUT.equals(paramName)) {
                    // An empty value keeps the earlier timeout. A non-numeric value makes parseInt
                    // throw NumberFormatException.
                    if (!paramValue.isEmpty()) {
                        timeoutSeconds = Integer.parseInt(paramValue);
                    }
                    if (timeoutSeconds > 0) {
                        if (t != null) {
                            t.cancel();
                        }
                        t = new Timer();
                        // Example: 5 seconds gives 5000 ms, used as both the first delay and the
                        // repeat period. The product is computed in int arithmetic before being
                        // widened to long.
                        long timeoutMillis = timeoutSeconds * 1000;
                        t.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                               // TimerTask runs on the Timer's own thread, so the view update is
                               // posted to the main looper, where view calls must happen.
                               new Handler(Looper.getMainLooper()).post(() -> cycleImages(customImage, vectorImage));
                            }
                        },
                                timeoutMillis,
                                timeoutMillis
                        );
                    }
                }
                // The first PNG or FILE success ends parse: later params are skipped and the XML
                // fallback does not run.
                if (set) {
                    return;
                }
            }
        }

        loadImageFile(customImage);
        loadBackgroundImage(vectorImage);
    }

    private void cycleImages(String customImage, String vectorImage) {
        DynamicImageView.cycleImagesOf(DynamicImageView.this, customImage, vectorImage);
    }

    private static void cycleImagesOf(DynamicImageView dynamicImageView, String customImage, String vectorImage) {
        if (dynamicImageView.imageFiles != null) {
            // Wraps around: with three files and the index at 2, the increment reaches 3, which
            // resets it to 0.
            if (++dynamicImageView.fileIndex >= dynamicImageView.imageFiles.length) {
                dynamicImageView.fileIndex = 0;
            }
            boolean set = dynamicImageView.loadImageFile(dynamicImageView.imageFiles[dynamicImageView.fileIndex]);
            if (set) {
                return;
            }
        }

        // Used when there is no file list or the next file fails to load.
        dynamicImageView.loadImageFile(customImage);
        dynamicImageView.loadBackgroundImage(vectorImage);
    }

    @Override
    public void setId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the timer thread so it no longer posts updates for a detached view.
        if (t != null) {
            t.cancel();
            t = null;
        }
        super.onDetachedFromWindow();
    }
}
