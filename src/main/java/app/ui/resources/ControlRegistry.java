/*
 * Builds the set of custom view class names that layout handling treats as known controls. The
 * class's static initializer runs once, on first use of the class. It picks the layouts archive
 * name from AppSettings.tap2Phone and fills KNOWN_VIEW_CLASSES by one of two routes. One route
 * reads annotated public String fields by reflection. The other writes each control's fully
 * qualified class name into the inherited static fields of ViewClassNames and then adds those
 * names to the set. The namespace and id-prefix constants are copied from AppSettings when this
 * class initializes.
 */
package app.ui.resources;

import com.torrovik.cardterminal.ui.controls.ActionbarMenuButton;
import com.torrovik.cardterminal.ui.controls.BottomBarSerialNumberTextView;
import com.torrovik.cardterminal.ui.controls.CustomQrScanner;
import com.torrovik.cardterminal.ui.controls.DynamicAnimatedRelativeLayout;
import com.torrovik.cardterminal.ui.controls.DynamicAnimatedView;
import com.torrovik.cardterminal.ui.controls.DynamicButton;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextView;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboard;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan;
import com.torrovik.cardterminal.ui.controls.DynamicImageButton;
import com.torrovik.cardterminal.ui.controls.DynamicImageView;
import com.torrovik.cardterminal.ui.controls.DynamicListView;
import com.torrovik.cardterminal.ui.controls.DynamicProgressBar;
import com.torrovik.cardterminal.ui.controls.DynamicTextView;
import com.torrovik.cardterminal.ui.controls.DynamicalEditText;
import com.torrovik.cardterminal.ui.controls.MCSuccessView;
import com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton;
import com.torrovik.cardterminal.ui.controls.VisaSuccessLayout;

import annotations.RegisteredControl;

import views.ViewClassNames;

import app.cashbox2.AppSettings;

import java.lang.reflect.Field;
import java.util.HashSet;

public class ControlRegistry extends ViewClassNames {

  /**
   * Not final, because the static block assigns it "layoutsv2.apk" or "layouts.apk" depending on
   * the flag.
   */
  public static String LAYOUTS_APK_NAME;
  public static final String APP_PACKAGE = "com.torrovik.cardterminal";
  public static final String SVG_RES_PACKAGE = "com.torrovik.svg_res";
  public static final String DRAWABLES_APK_NAME = "drawables.apk";
  public static final String ATTR_NAMESPACE = AppSettings.defaultNamespace;
  public static final String ATTR_NAMESPACE_ALT = AppSettings.customNamespace;
  /**
   * Resource-name prefix for ids; if applicationId were com.example.app, this would be
   * "com.example.app:id/".
   */
  public static final String ID_RESOURCE_PREFIX = AppSettings.applicationId + ":id/";

  public ControlRegistry() {
    super(0);
  }

  /**
   * This declaration must stay above the static block: static initializers run in textual order,
   * so the set has to exist before either registration method adds to it.
   */
  public static HashSet<String> KNOWN_VIEW_CLASSES = new HashSet<>();

  static {
    // The flag is read only once, at class initialization; changing it later switches neither the
    // archive name nor the set contents.
    if (AppSettings.tap2Phone) {
      LAYOUTS_APK_NAME = "layoutsv2.apk";
      collectAnnotatedViewNames();
    } else {
      LAYOUTS_APK_NAME = "layouts.apk";
      registerLegacyControls();
    }
  }

  // Reads the values of all public static fields marked as registered controls
  public static void collectAnnotatedViewNames() {
    // getFields returns only public fields, including public ones inherited from ViewClassNames,
    // so annotated fields in either class are picked up.
    Field[] publicFields = ControlRegistry.class.getFields();
    for(Field field : publicFields) {
      // Each annotated field must be static and hold a String. The argument to get is ignored for
      // static fields. A non-String value throws ClassCastException, and a non-static field throws
      // IllegalArgumentException; neither is caught here.
      if(field.getAnnotation(RegisteredControl.class) != null) {
        try {
          // A field holding null adds null to the set, and equal names collapse into one entry.
          KNOWN_VIEW_CLASSES.add((String) field.get(""));
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Each control's canonical name is its fully qualified class name, the form a layout XML tag
   * uses for a custom view.
   */
  public static void registerLegacyControls() {
    ViewClassNames.dynamicButton = DynamicButton.class.getCanonicalName();
    ViewClassNames.dynamicImageButton = DynamicImageButton.class.getCanonicalName();
    ViewClassNames.pinpadBackButton = PinpadBackDynamicButton.class.getCanonicalName();
    ViewClassNames.pinpadCancelButton = PinpadCancelDynamicButton.class.getCanonicalName();
    ViewClassNames.pinpadSuccessButton = PinpadSuccessDynamicButton.class.getCanonicalName();
    ViewClassNames.pinpadNumericButton = PinpadNumericDynamicButton.class.getCanonicalName();
    ViewClassNames.bottomBarSerialNumberTextView = BottomBarSerialNumberTextView.class.getCanonicalName();
    ViewClassNames.actionbarMenuButton = ActionbarMenuButton.class.getCanonicalName();
    ViewClassNames.dynamicProgressBar = DynamicProgressBar.class.getCanonicalName();
    ViewClassNames.dynamicAnimatedRelativeLayout = DynamicAnimatedRelativeLayout.class.getCanonicalName();
    ViewClassNames.dynamicAnimatedView = DynamicAnimatedView.class.getCanonicalName();
    ViewClassNames.dynamicTextView = DynamicTextView.class.getCanonicalName();
    ViewClassNames.dynamicalEditText = DynamicalEditText.class.getCanonicalName();
    ViewClassNames.dynamicImageView = DynamicImageView.class.getCanonicalName();
    ViewClassNames.dynamicEditableTextView = DynamicEditableTextView.class.getCanonicalName();
    ViewClassNames.dynamicListView = DynamicListView.class.getCanonicalName();
    ViewClassNames.dynamicEditableTextViewWithKeyboardForAmount = DynamicEditableTextViewWithKeyboardForAmount.class.getCanonicalName();
    ViewClassNames.dynamicEditableTextViewWithKeyboardForPan = DynamicEditableTextViewWithKeyboardForPan.class.getCanonicalName();
    ViewClassNames.dynamicEditableTextViewWithKeyboard = DynamicEditableTextViewWithKeyboard.class.getCanonicalName();
    ViewClassNames.customQrScanner = CustomQrScanner.class.getCanonicalName();
    ViewClassNames.mcSuccessView = MCSuccessView.class.getCanonicalName();
    ViewClassNames.visaSuccessLayout = VisaSuccessLayout.class.getCanonicalName();

    // The adds must come after the assignments above; otherwise the set would receive the fields'
    // earlier values. All 22 names assigned above are added, and repeated calls change nothing,
    // since the set ignores duplicates.
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicImageButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.pinpadNumericButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.pinpadBackButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.pinpadCancelButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.pinpadSuccessButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicTextView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicalEditText);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicImageView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicEditableTextView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicListView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicEditableTextViewWithKeyboardForAmount);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicEditableTextViewWithKeyboardForPan);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicEditableTextViewWithKeyboard);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicAnimatedView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.bottomBarSerialNumberTextView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.actionbarMenuButton);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicProgressBar);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.dynamicAnimatedRelativeLayout);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.customQrScanner);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.mcSuccessView);
    KNOWN_VIEW_CLASSES.add(ViewClassNames.visaSuccessLayout);
  }
}
