package views;

import annotations.RegisteredControl;

/**
 * Class names of the controls that form layouts may name; ControlRegistry collects the annotated
 * ones (or overwrites them with the canonical names of the legacy list).
 */
public class ViewClassNames {

  @RegisteredControl
  public static String dynamicButton = "com.torrovik.cardterminal.ui.controls.DynamicButton";
  @RegisteredControl
  public static String dynamicImageButton = "com.torrovik.cardterminal.ui.controls.DynamicImageButton";
  @RegisteredControl
  public static String pinpadBackButton = "com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton";
  @RegisteredControl
  public static String pinpadCancelButton = "com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton";
  @RegisteredControl
  public static String pinpadSuccessButton = "com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton";
  @RegisteredControl
  public static String pinpadNumericButton = "com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton";
  @RegisteredControl
  public static String bottomBarSerialNumberTextView = "com.torrovik.cardterminal.ui.controls.BottomBarSerialNumberTextView";
  @RegisteredControl
  public static String actionbarMenuButton = "com.torrovik.cardterminal.ui.controls.ActionbarMenuButton";
  @RegisteredControl
  public static String dynamicProgressBar = "com.torrovik.cardterminal.ui.controls.DynamicProgressBar";
  @RegisteredControl
  public static String dynamicAnimatedRelativeLayout = "com.torrovik.cardterminal.ui.controls.DynamicAnimatedRelativeLayout";
  @RegisteredControl
  public static String dynamicAnimatedView = "com.torrovik.cardterminal.ui.controls.DynamicAnimatedView";
  @RegisteredControl
  public static String dynamicTextView = "com.torrovik.cardterminal.ui.controls.DynamicTextView";
  @RegisteredControl
  public static String dynamicalEditText = "com.torrovik.cardterminal.ui.controls.DynamicalEditText";
  @RegisteredControl
  public static String dynamicImageView = "com.torrovik.cardterminal.ui.controls.DynamicImageView";
  @RegisteredControl
  public static String dynamicEditableTextView = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextView";
  @RegisteredControl
  public static String dynamicListView = "com.torrovik.cardterminal.ui.controls.DynamicListView";
  @RegisteredControl
  public static String dynamicEditableTextViewWithKeyboardForAmount = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount";
  @RegisteredControl
  public static String dynamicEditableTextViewWithKeyboardForPan = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan";
  @RegisteredControl
  public static String dynamicEditableTextViewWithKeyboard = "com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboard";
  @RegisteredControl
  public static String customQrScanner = "com.torrovik.cardterminal.ui.controls.CustomQrScanner";
  @RegisteredControl
  public static String mcSuccessView = "com.torrovik.cardterminal.ui.controls.MCSuccessView";
  @RegisteredControl
  public static String visaSuccessLayout = "com.torrovik.cardterminal.ui.controls.VisaSuccessLayout";

  public ViewClassNames(int unused) {
  }
}
