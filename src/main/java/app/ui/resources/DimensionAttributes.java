/*
 * Applies height, width and text size from layout XML attributes to views. Each apply method calls
 * resolveDimension, which takes the drawable Resources from ResourceManager. resolveDimension then
 * calls readDimensionAttribute, which looks the attribute value up as a dimen in SVG_RES_PACKAGE
 * and returns its value in pixels, or -1 when the attribute is absent.
 */
package app.ui.resources;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ui.resources.ResourceManager;

public class DimensionAttributes {

  public enum DimensionAttribute {
    HEIGHT("dimen_heights"),
    WIDTH("dimen_width"),
    TEXT_SIZE("dimen_textSize");

    /**
     * Local attribute name looked up in ATTR_NAMESPACE_ALT, e.g. "dimen_heights" for HEIGHT.
     */
    public final String resourceName;

    DimensionAttribute(String suffix) {
      this.resourceName = suffix;
    }

    /**
     * Returns a new array on each call, so callers may modify it without affecting others.
     */
    public static DimensionAttribute[] allValues() {
      return new DimensionAttribute[]{HEIGHT, WIDTH, TEXT_SIZE};
    }

    public String getResourceName() {
      return resourceName;
    }
  }

  public static void applyHeight(View layout, XmlResourceParser parser, Context context) {
    float value =
        resolveDimension(DimensionAttributes.DimensionAttribute.HEIGHT, parser, context);
    // A negative result means the attribute was absent and the view keeps its height. A negative
    // dimen value is skipped the same way. Math.round turns 47.6 into 48. getLayoutParams must be
    // non-null, or this throws.
    if (value >= 0) {
      layout.getLayoutParams().height = Math.round(value);
    }
  }

  public static void applyWidth(View layout, XmlResourceParser parser, Context context) {
    float value =
        resolveDimension(DimensionAttributes.DimensionAttribute.WIDTH, parser, context);
    if (value >= 0) {
      layout.getLayoutParams().width = Math.round(value);
    }
  }

  public static void applyTextSize(TextView textView, XmlResourceParser parser, Context context) {
    float value =
        resolveDimension(DimensionAttributes.DimensionAttribute.TEXT_SIZE, parser, context);
    if (value >= 0) {
      // getDimension already yields pixels, so the size is applied in px to avoid scaling it a
      // second time.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }
  }

  public static float resolveDimension(DimensionAttribute dimensionAttribute,
      XmlResourceParser parser, Context context) {
    final ResourceManager manager = ResourceManager.getInstance(context);
    final Resources drawablesPackage = manager.getResources(ResourceManager.ResourceType.DRAWABLE);
    return readDimensionAttribute(dimensionAttribute, parser, drawablesPackage);
  }

  // Returns -1 when the attribute is absent
  public static float readDimensionAttribute(DimensionAttribute attributeSuffix,
      XmlResourceParser parser, Resources packageResources)
  {
    String resourceId =
        parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
            attributeSuffix.resourceName);
    if (resourceId != null) {
      // getIdentifier returns 0 for an unknown name, and getDimension(0) then throws
      // Resources.NotFoundException, which is not caught here.
      int localResourceId =
          packageResources.getIdentifier(resourceId, "dimen", ControlRegistry.SVG_RES_PACKAGE);
      return packageResources.getDimension(localResourceId);
    }
    return -1;
  }
}
