package app.ui.resources;

/**
 * Namespaces of the attributes read from the form layouts.
 */
public final class XmlAttributes {

	public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	private XmlAttributes() {
	}
}
