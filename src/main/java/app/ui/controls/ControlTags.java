package app.ui.controls;

/**
 * Element names under which the form layouts name the dynamic controls (their class names).
 */
public final class ControlTags {

	public static final String DYNAMIC_TEXT_VIEW = "com.torrovik.cardterminal.ui.controls.DynamicTextView";
	public static final String DYNAMIC_IMAGE_VIEW = "com.torrovik.cardterminal.ui.controls.DynamicImageView";

	private ControlTags() {
	}
}
