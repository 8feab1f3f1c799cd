/*
 * Looks up drawables and layouts by resource name in a given Resources and package. It returns
 * null when the name is null or unknown. It also builds the absolute path of a config file inside
 * the app's private files directory.
 */
package app.ui.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

public class ResourceLoader {

  public static Drawable getDrawableByName(
      Resources resources,
      String drawableName,
      String resourceBundle)
  {
    if (drawableName == null) {
      return null;
    }
    // getIdentifier returns 0 when no drawable has this name, which the check below turns into
    // null.
    int drawableId = resources.getIdentifier(drawableName, "drawable", resourceBundle);
    if (drawableId > 0) {
      return resources.getDrawable(drawableId);
    } else {
      return null;
    }
  }

  @SuppressLint("ResourceType")
  public static View inflateLayoutByName(
      Resources packageResources,
      String layoutName,
      String packageName,
      Context context)
  {
    if (layoutName == null) {
      return null;
    }
    // An unknown layout name gives 0 and falls through to the final return null.
    int layoutId = packageResources.getIdentifier(layoutName, "layout", packageName);
    if (layoutId > 0) {
      XmlResourceParser parser = packageResources.getLayout(layoutId);
      try {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root returns the layout's own root view, without parent layout
        // params applied.
        return inflater != null? inflater.inflate(parser, null): null;
      } finally {
        // The finally block closes the parser even when inflation throws.
        parser.close();
      }
    }
    return null;
  }

  public static String getConfigFilePath(Context context, String configFileName){
    // Only builds the path; the "conffiles" directory and the file are not created. For "a.json"
    // the result is <filesDir>/conffiles/a.json.
    File dir = new File(context.getFilesDir(), "conffiles");
    File file = new File(dir, configFileName);
    return file.getAbsolutePath();
  }
}
