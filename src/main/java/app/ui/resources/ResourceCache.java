/*
 * Holds process-wide caches of typefaces, drawables and bitmaps in three concurrent maps keyed by
 * string. They are shared through the single INSTANCE. The put methods skip null values, so get
 * returns null only for a missing key, and the has methods report whether a key is present.
 * clearAll empties all three maps.
 */
package app.ui.resources;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ConcurrentHashMap;

public class ResourceCache {

  public static final ResourceCache INSTANCE = new ResourceCache();
  /**
   * Public, so code may write to the map directly and skip the null check in putTypeface.
   */
  public ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();
  public ConcurrentHashMap<String, Drawable> drawableCache = new ConcurrentHashMap<>();
  public ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

  public static ResourceCache getInstance() {
    return INSTANCE;
  }

  public Typeface getTypeface(String key){
    // A null key throws NullPointerException here, as with every lookup in these maps.
    return typefaceCache.get(key);
  }

  public void putTypeface(String key, Typeface typeface) {
    // ConcurrentHashMap rejects null values with NullPointerException, so null is silently not
    // stored instead.
    if (typeface != null) {
      typefaceCache.put(key, typeface);
    }
  }

  public Drawable getDrawable(String key){
    return drawableCache.get(key);
  }

  public void putDrawable(String key, Drawable drawable){
    if (drawable != null){
      drawableCache.put(key, drawable);
    }
  }

  public Bitmap getBitmap(String key){
    return bitmapCache.get(key);
  }

  public void putBitmap(String key, Bitmap bitmap){
    if (bitmap != null){
      bitmapCache.put(key, bitmap);
    }
  }

  /**
   * Each map is cleared in turn. A concurrent put between these calls can survive in one map while
   * the others are empty.
   */
  public void clearAll() {
    typefaceCache.clear();
    drawableCache.clear();
    bitmapCache.clear();
  }

  public boolean hasTypeface(String name) {
    return typefaceCache.containsKey(name);
  }

  public boolean hasDrawable(String name){
    return drawableCache.containsKey(name);
  }

  public boolean hasBitmap(String name){
    return bitmapCache.containsKey(name);
  }
}
